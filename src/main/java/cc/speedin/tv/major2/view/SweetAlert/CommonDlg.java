/*
 * Shows a two-button prompt dialog whose title, body and button labels can be set before or after
 * it is built, and which animates in when started and animates out before it closes. Setters store
 * the text in fields and touch views only once onCreate has found them; onCreate then replays the
 * stored text, so setters called before show() still take effect. A click on either button runs
 * that button's listener, then plays the exit animation, whose end listener posts the real close
 * to the content view. The layout depends on the application's isPhone flag.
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

/**
 *通用弹框
 */
public class CommonDlg extends Dialog implements View.OnClickListener {

    /**
     * Chooses, when the exit animation ends, between cancel() (true) and dismiss() (false); only
     * the private dismissWithAnimation assigns it, and its one caller passes false.
     */
    private boolean mCloseFromCancel;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * The window's content frame, found in onCreate and the target of both animations; it is null
     * until then, so dismissWithAnimation must not be called before the dialog has been created.
     */
    private View mDialogView;
    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private TextView mTitle;
    private TextView mContentView;

    /**
     * Stored text for each view, so values set before onCreate can be applied there; null or empty
     * leaves the view as the layout defines it.
     */
    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;


    //取消
    public interface onCancelClickListener {
        void onCancel();
    }

    //确定
    public interface onSureClickListener {
        /**
         * onClick always passes an empty string here.
         */
        void onSure(String vcCode);
    }

    public CommonDlg(Context context) {
        // The theme argument passed on is not read; the two-argument constructor always applies
        // R.style.alert_dialog.
        this(context, 0);

    }

    /**
     * Plays the exit animation and then dismisses rather than cancels the dialog.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Runs the listener of the clicked button, skipping it when none is set, then starts the exit
     * animation, so the listener runs while the dialog is still on screen; a click on any other
     * view only animates out.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_common_dlg_cancel:
                    if(mCancelListener!=null)
                        mCancelListener.onCancel();
                    break;
                case R.id.id_common_dlg_confirm:
                    if(mSureListener!=null)
                        mSureListener.onSure("");
                    break;
            }
            if(mDialogView!=null&&mModalOutAnim!=null){
                mDialogView.startAnimation(mModalOutAnim);
            }
            // Reports the click to the analytics SDK after the dialog's own handling.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain the four ids looked up below, or the later calls on these
        // views throw.
        if(InvpnApplication.isPhone){
            setContentView(R.layout.dlg_common);
        }else{
            setContentView(R.layout.dlg_common_h);
        }

        // The content frame serves both as the root for the lookups below and as the view the in
        // and out animations run on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // Applies text stored by setters called before show(), now that the views exist.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Besides setting the label, non-empty text forces both buttons visible, undoing an earlier
     * setTwoButtonVisible(false); null or empty text changes neither label nor visibility.
     */
    public CommonDlg setCancelText(String m) {
        mCancelText = m;
        if (mCancelBtn != null && !TextUtils.isEmpty(m)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(m);
        }
        return this;
    }

    /**
     * Unlike the cancel label, this leaves button visibility alone.
     */
    public CommonDlg setConfirmText(String m) {
        mConfirmText = m;
        if (mConfirmBtn != null && !TextUtils.isEmpty(m)) {
            mConfirmBtn.setText(m);
        }
        return this;
    }

    /**
     * The view is only ever made visible here, never hidden, so later empty text leaves the old
     * text showing.
     */
    public CommonDlg setContentText(String m) {
        mContentText = m;
        if (mContentView != null && !TextUtils.isEmpty(m)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(m);
        }
        return this;
    }

    /**
     * Same rule as the content text: shown only for non-empty text and never hidden again.
     */
    public CommonDlg setTitleText(String m) {
        mTitleText = m;
        if (mTitle != null && !TextUtils.isEmpty(m)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(m);
        }
        return this;
    }

    /**
     * false hides cancel as GONE, so it takes no space, while confirm stays visible; before
     * onCreate both views are null, the call does nothing and the choice is not remembered.
     */
    public CommonDlg setTwoButtonVisible(boolean flag){
        if(mCancelBtn!=null&&mConfirmBtn!=null){
            if(flag){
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
     * Back presses cancel the dialog but touches outside it do not. Both animations are loaded
     * once here, before any view exists, and are reused for every show and close.
     */
    public CommonDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the close to a later pass of the view's message queue instead of
                // running it inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calls Dialog's own cancel or dismiss through super; this is what
                            // actually removes the window.
                            CommonDlg.super.cancel();
                        } else {
                            CommonDlg.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //进出动画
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

    /**
     * Only records the close mode and starts the animation; the close itself happens in the exit
     * animation's end listener.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        this.mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // Replays the entry animation every time the dialog starts, on the frame found in
        // onCreate.
        mDialogView.startAnimation(mModalInAnim);
    }


    /**
     * Returns this so setters can be chained before show().
     */
    public CommonDlg setCancelClickListener(onCancelClickListener mListener) {
        this.mCancelListener = mListener;
        return this;
    }

    public CommonDlg setSureClickListener(onSureClickListener mListener) {
        this.mSureListener = mListener;
        return this;
    }

}
