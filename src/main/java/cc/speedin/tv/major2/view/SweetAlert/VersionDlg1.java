/*
 * Shows a title, a content text and a cancel/confirm button pair. It animates in on every start
 * and animates out after a button click, and the end of that out animation closes the dialog.
 * Setters called before the dialog is shown only store their text in fields, because the views do
 * not exist until onCreate. onCreate then picks the phone or non-phone layout, looks up the views
 * and replays the stored text into them. Each button click runs the matching listener first and
 * then starts the out animation.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VersionDlg1 extends Dialog implements View.OnClickListener {

	private TextView mTitle;
	private TextView  mContentView;
	private String mTitleText;
	private String  mContentText;
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	private String mConfirmText;
	private String mCancelText;
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;
	private onSureClickListener mSureListener;
	private onCancelClickListener  mCancelListener;
	/**
	 * Chosen by dismissWithAnimation and read when the out animation ends: true closes through
	 * Dialog.cancel(), false through Dialog.dismiss(); onClick never sets it, so a click closes
	 * with whatever value was last stored (false by default).
	 */
	private boolean mCloseFromCancel;
	/**
	 * The window's content view, assigned in onCreate; onStart and dismissWithAnimation
	 * dereference it, so they rely on onCreate having run first.
	 */
	private View mDialogView;

	public interface onSureClickListener{
		void onSure(String status);
	}
	public interface onCancelClickListener{
		void onCancel();
	}

	public VersionDlg1(Context context) {
		this(context, 0);
	}

	/**
	 * Back is allowed to cancel the dialog, but a touch outside the window does not close it.
	 */
	public VersionDlg1(Context context, int alertType) {
		super(context, R.style.AppTheme);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),
				R.anim.modal_out);
		// The out animation is what actually closes the dialog, so every animated exit ends here.
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting defers the close to the view's message queue, so the window is not
				// removed from inside the animation callback itself.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						if(mCloseFromCancel) {
							// Qualified super calls reach Dialog's own cancel/dismiss rather than
							// any method on this class.
							VersionDlg1.super.cancel();
						} else {
							VersionDlg1.super.dismiss();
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
	 * The listener runs while the dialog is still on screen, then the out animation starts and its
	 * end dismisses the window; confirm always passes an empty status string.
	 */
	@SensorsDataInstrumented
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
	            if(null != mCancelListener){
		            mCancelListener.onCancel();
	            }
	            break;
            case R.id.id_common_dlg_confirm:
            	if(null != mSureListener){
            	    mSureListener.onSure("");
	            }
	            break;
            default:
	            break;
        }

        if(mDialogView != null && mModalOutAnim!=null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        // Reports the click to the Sensors Data analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

	/**
	 * Replays the in animation on each show; needs mDialogView from onCreate.
	 */
	@Override
	protected void onStart() {
		mDialogView.startAnimation(mModalInAnim);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain all four ids used below, otherwise findViewById returns null
        // and the setOnClickListener calls throw.
        if(InvpnApplication.isPhone) setContentView(R.layout.dlg_version_1);
        else setContentView(R.layout.dlg_version_h);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

	    // Applies any text given before show; the setters skip null or empty values, which leaves
	    // the layout's defaults.
	    setTitleText(mTitleText);
	    setContentText(mContentText);
	    setCancelText(mCancelText);
	    setConfirmText(mConfirmText);
        // Runs after setCancelText, which may have made both buttons visible, so on non-phone
        // layouts confirm ends up hidden regardless.
        if(!InvpnApplication.isPhone) mConfirmBtn.setVisibility(View.GONE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

	public VersionDlg1 setCancelClickListener(onCancelClickListener listener){
		mCancelListener = listener;
		return this;
	}

	public VersionDlg1 setSureClickListener(onSureClickListener listener){
		mSureListener = listener;
		return this;
	}
	
	/**
	 * Always stores the text, but changes the view only when it exists and the text is non-empty;
	 * null or "" leaves the current text and visibility as they were.
	 */
	public VersionDlg1 setTitleText(String text) {
	    mTitleText = text;
	    if (mTitle != null && !TextUtils.isEmpty(text)) {
	        mTitle.setVisibility(View.VISIBLE);
	        mTitle.setText(text);
	    }
	    return this;
	}
	
	public VersionDlg1 setContentText(String text) {
	    mContentText = text;
	    if (mContentView != null && !TextUtils.isEmpty(text)) {
	    	mContentView.setVisibility(View.VISIBLE);
	    	mContentView.setText(text);
	    }
	    return this;
	}
	
	public VersionDlg1 setCancelText(String text) {
	    mCancelText = text;
	    if (mCancelBtn != null && !TextUtils.isEmpty(text)) {
			// Any non-empty cancel text forces both buttons visible.
			setTwoButtonVisible(true);
	        mCancelBtn.setText(text);
	    }
	    return this;
	}
	
	public VersionDlg1 setConfirmText(String text) {
	    mConfirmText = text;
	    if (mConfirmBtn != null && !TextUtils.isEmpty(text)) {
	        mConfirmBtn.setText(text);
	    }
	    return this;
	}

	/**
	 * false hides only cancel and keeps confirm visible; before onCreate both views are null, so
	 * the call does nothing and, unlike the text setters, stores nothing for later.
	 */
	public VersionDlg1 setTwoButtonVisible(boolean tow){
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

}
