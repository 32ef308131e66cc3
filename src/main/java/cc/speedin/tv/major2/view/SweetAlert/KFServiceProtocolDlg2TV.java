/*
 * Two-button prompt built from the dlg_kf_service_protocol_2_h layout that marks the focused
 * button with a different background as remote or keyboard focus moves between the two, and does
 * not pass the back key down to Dialog. Clicking a button runs its listener, if any, and starts
 * the exit animation, whose end listener posts the dismissal to the content view; the entry
 * animation plays each time the dialog starts.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

import cc.speedin.tv.major2.R;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class KFServiceProtocolDlg2TV extends Dialog implements View.OnClickListener, View.OnFocusChangeListener{

    /**
     * Chooses cancel() (true) or dismiss() (false) when the exit animation ends; the private
     * setter's only caller passes false.
     */
    private boolean mCloseFromCancel;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Content frame found in onCreate and the target of both animations; the dialog must be
     * created before dismissWithAnimation is called.
     */
    private View mDialogView;
    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;


    //取消
    public interface onCancelClickListener {
        void onCancel();
    }

    //确定
    public interface onSureClickListener {
        void onSure();
    }

    public KFServiceProtocolDlg2TV(Context context) {
        this(context, 0);

    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
            // Runs the listener of the clicked button, skipping it when none is set, before the
            // exit animation starts, so it runs while the dialog is still visible.
            switch (v.getId()){
                case R.id.id_common_dlg_cancel:
                    if(mCancelListener!=null)
                        mCancelListener.onCancel();
                    break;
                case R.id.id_common_dlg_confirm:
                    if(mSureListener!=null)
                        mSureListener.onSure();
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

            setContentView(R.layout.dlg_kf_service_protocol_2_h);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);


        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // Both buttons share one focus handler, so their backgrounds are set from code on each
        // focus change rather than from the layout alone.
        mCancelBtn.setOnFocusChangeListener(this);
        mConfirmBtn.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            // The focused button gets big_button_bg and the one losing focus gets big_button_bg_2,
            // so only one button shows the focused background at a time.
            v.setBackground(getContext().getResources().getDrawable(R.drawable.big_button_bg));
        }else{
            v.setBackground(getContext().getResources().getDrawable(R.drawable.big_button_bg_2));
        }
    }

    public KFServiceProtocolDlg2TV(Context context, int themeResId) {
        // Uses AppTheme instead of alert_dialog, and themeResId is not read. Both animations are
        // loaded once here and reused for every show and close.
        super(context, R.style.AppTheme);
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
                // Defers the close to a later pass of the view's message queue instead of running
                // it inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KFServiceProtocolDlg2TV.super.cancel();
                        } else {
                            KFServiceProtocolDlg2TV.super.dismiss();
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
     * Records the close mode and starts the animation; the close itself happens in the exit
     * animation's end listener.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        this.mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // Returns false for the back key without calling Dialog's own key handling, so Dialog's
        // back-key processing does not begin from this key-down; other keys go to Dialog as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // Replays the entry animation every time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }


    /**
     * Returns this so setters can be chained before show().
     */
    public KFServiceProtocolDlg2TV setCancelClickListener(onCancelClickListener mListener) {
        this.mCancelListener = mListener;
        return this;
    }

    public KFServiceProtocolDlg2TV setSureClickListener(onSureClickListener mListener) {
        this.mSureListener = mListener;
        return this;
    }

}
