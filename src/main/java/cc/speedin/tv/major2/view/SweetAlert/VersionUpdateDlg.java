/*
 * Shows an update prompt with a version label, content text and cancel/confirm buttons. Pressing
 * confirm swaps the button row for a download progress bar and notifies the caller, and the dialog
 * then stays open. setDownloadManager registers a progress listener that moves the bar and starts
 * the out animation once progress reaches max. The dialog is not cancelable; with a manager
 * attached, Back opens a confirmation dialog that cancels the download and animates this one out.
 * The end of the out animation closes the window, and values set before onCreate are stored and
 * replayed once the views exist.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.DownloadManager;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VersionUpdateDlg extends Dialog implements View.OnClickListener {

	private TextView clientVersion;
	private TextView mContentView;
	private String  mContentText;
	private ProgressBar progressBar;
	private RelativeLayout progressBarLayout;
	private LinearLayout buttonLine;
	private DownloadManager manager;
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	private String mConfirmText;
	private String mCancelText;
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;
	private onSureClickListener mSureListener;
	private onCancelClickListener  mCancelListener;
	/**
	 * Read when the out animation ends to choose cancel() (true) over dismiss() (false); only
	 * dismissWithAnimation writes it.
	 */
	private boolean mCloseFromCancel;
	private View mDialogView;
	/**
	 * Holds the text passed to setVersion until onCreate can apply it to clientVersion.
	 */
	private String versionCode;
    private boolean isTow = true;
    /**
     * Kept in a field so the confirmation's onSure callback can dismiss the same instance; a new
     * one is built on each Back press.
     */
    private CommonDlg dialog;
    /**
     * Kept to build the confirmation dialog and read its strings.
     */
    private Context context;

	public interface onSureClickListener{
		void onSure(String status);
	}
	public interface onCancelClickListener{
		void onCancel();
	}

	public VersionUpdateDlg(Context context) {
		this(context, 0);
	}

	public VersionUpdateDlg(Context context, int alertType) {
		super(context, R.style.AppTheme);
		this.context = context;
		// Back and outside touches never close this dialog by themselves; onKeyDown handles Back.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),
				R.anim.modal_out);
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Defers the close to the view's message queue instead of removing the window
				// inside the animation callback.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						if(mCloseFromCancel) {
							VersionUpdateDlg.super.cancel();
						} else {
							VersionUpdateDlg.super.dismiss();
						}
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public void dismissWithAnimation() {
		dismissWithAnimation(false);
	}

	private void dismissWithAnimation(boolean fromCancel) {
		mCloseFromCancel = fromCancel;
		mDialogView.startAnimation(mModalOutAnim);
	}

	/**
	 * Cancel notifies its listener and then animates out. Confirm hides buttonLine and shows the
	 * progress layout, so both ids must exist in the layout, then passes "---" to the sure
	 * listener. After confirm the dialog stays open until progress reaches max or the user
	 * confirms Back.
	 */
	@SensorsDataInstrumented
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_update_cancel:
	            if(null != mCancelListener){
		            mCancelListener.onCancel();
	            }
	            if(mDialogView != null && mModalOutAnim!=null) {
		            mDialogView.startAnimation(mModalOutAnim);
	            }
	            break;
            case R.id.id_update_confirm:
				buttonLine.setVisibility(View.GONE);
	            progressBarLayout.setVisibility(View.VISIBLE);
            	if(null != mSureListener){
            	    mSureListener.onSure("---");
	            }
            	break;
            default:
	            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(InvpnApplication.isPhone)  setContentView(R.layout.dlg_version_updata);
        else setContentView(R.layout.dlg_version_updata_h);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_update_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_update_confirm);
        clientVersion  = mDialogView.findViewById(R.id.id_client_version);
        mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);
        progressBar = mDialogView.findViewById(R.id.id_download_progress);
        progressBarLayout = mDialogView.findViewById(R.id.id_download_progress_layout);
        buttonLine = mDialogView.findViewById(R.id.id_button_line);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

	    // Without cancel text only the confirm button shows; with it, both buttons show and carry
	    // the stored labels.
	    setVersion(versionCode);
	    setContentText(mContentText);
		if(TextUtils.isEmpty(mCancelText))
			setTwoButtonVisible(false);
		else {
			setCancelText(mCancelText);
			setTwoButtonVisible(true);
		}

	    setConfirmText(mConfirmText);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Before a manager is attached, Back goes straight to the default handling, which cannot close
     * a non-cancelable dialog. After setDownloadManager, Back also opens the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
	    AppLogger.logDebug("---------->","keyCode = "+keyCode);
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // 是返回键
		    if(null == manager)return super.onKeyDown(keyCode, event);
			showDialog();
	    }
	    return super.onKeyDown(keyCode, event);
    }

    private void showDialog(){
	    dialog = new CommonDlg(context)
		    .setTitleText(context.getResources().getString(R.string.home_update_back))
		    .setCancelText(context.getResources().getString(R.string.cancel))
		    .setConfirmText(context.getResources().getString(R.string.confirm))
		    .setSureClickListener(new CommonDlg.onSureClickListener() {
			    @Override
			    public void onSure(String status) {
					// Cancels the download, closes the confirmation, then animates this dialog
					// out; mCloseFromCancel is still false here, so it ends with dismiss().
					manager.cancelDownload();
			    	dialog.dismiss();
				    if(mDialogView != null && mModalOutAnim!=null) {
					    mDialogView.startAnimation(mModalOutAnim);
				    }
			    }
		    });
	    dialog.show();
    }

	public VersionUpdateDlg setCancelClickListener(onCancelClickListener listener){
		mCancelListener = listener;
		return this;
	}

	public VersionUpdateDlg setSureClickListener(onSureClickListener listener){
		mSureListener = listener;
		return this;
	}

	public VersionUpdateDlg setContentText(String text) {
	    mContentText = text;
	    if (mContentView != null && !TextUtils.isEmpty(text)) {
	    	mContentView.setVisibility(View.VISIBLE);
	    	mContentView.setText(text);
	    }
	    return this;
	}

	/**
	 * Only changes the label; whether the cancel button is visible is decided once in onCreate
	 * from mCancelText.
	 */
	public VersionUpdateDlg setCancelText(String text) {
	    mCancelText = text;
	    if (mCancelBtn != null && !TextUtils.isEmpty(text)) {
	        mCancelBtn.setText(text);
	    }
	    return this;
	}
	
	public VersionUpdateDlg setConfirmText(String text) {
	    mConfirmText = text;
	    if (mConfirmBtn != null && !TextUtils.isEmpty(text)) {
	        mConfirmBtn.setText(text);
	    }
	    return this;
	}

	public VersionUpdateDlg setVersion(String text) {
		versionCode = text;
	    if (clientVersion != null && !TextUtils.isEmpty(text)) {
	    	clientVersion.setVisibility(View.VISIBLE);
	    	clientVersion.setText(text);
	    }
	    return this;
	}

	/**
	 * Private because visibility is settled in onCreate; isTow records the last choice.
	 */
	private VersionUpdateDlg setTwoButtonVisible(boolean tow){
	    isTow = tow;
		if(mCancelBtn != null && mConfirmBtn != null){
			if(tow){
				mCancelBtn.setVisibility(View.VISIBLE);
				mConfirmBtn.setVisibility(View.VISIBLE);
			}else{
				mCancelBtn.setVisibility(View.GONE);
				mConfirmBtn.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	/**
	 * The manager is dereferenced at once, so it must be non-null. Attaching it also turns on the
	 * Back confirmation in onKeyDown.
	 */
	public void setDownloadManager(DownloadManager manager){
	    this.manager = manager;
	    manager.setProgressListener(new DownloadManager.ProgressListener() {
		    @Override
		    public void update(int progress, int max) {
			    if(null != progressBar){
			    	progressBar.setMax(max);
				    progressBar.setProgress(progress);
			    }

                // progress > 0 keeps an update(0, 0) from closing the dialog. For example,
                // update(40, 100) only moves the bar, while update(100, 100) starts the out
                // animation, whose end dismisses the dialog.
                if(progress>0 && progress >= max){
                	if(mDialogView != null && mModalOutAnim!=null) {
                        mDialogView.startAnimation(mModalOutAnim);
                    }
                }

		    }
	    });
    }

	/**
	 * Plays the in animation each time the dialog starts; mDialogView must already be set by
	 * onCreate.
	 */
	@Override
	protected void onStart() {
		mDialogView.startAnimation(mModalInAnim);
	}


}
