/*
 * Shows a fixed two-button dialog built from the dlg_kf_service_protocol_2 layout, with no text
 * set from code. It plays an entry animation when started; a click on either button runs that
 * button's listener, if one is set, then plays the exit animation, whose end listener posts the
 * dialog's dismissal to the content view.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.speedin.tv.major2.R;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class KFServiceProtocolDlg2 extends Dialog implements View.OnClickListener {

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

    public KFServiceProtocolDlg2(Context context) {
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
        // The layout must contain both button ids, or the listener calls below throw.
        setContentView(R.layout.dlg_kf_service_protocol_2);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);


        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * themeResId is not read; the alert_dialog style is always used. Back cancels the dialog,
     * touches outside do not, and both animations are loaded once and reused.
     */
    public KFServiceProtocolDlg2(Context context, int themeResId) {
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
                // Defers the close to a later pass of the view's message queue instead of running
                // it inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KFServiceProtocolDlg2.super.cancel();
                        } else {
                            KFServiceProtocolDlg2.super.dismiss();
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
    protected void onStart() {
        // Replays the entry animation every time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }


    /**
     * Returns this so setters can be chained before show().
     */
    public KFServiceProtocolDlg2 setCancelClickListener(onCancelClickListener mListener) {
        this.mCancelListener = mListener;
        return this;
    }

    public KFServiceProtocolDlg2 setSureClickListener(onSureClickListener mListener) {
        this.mSureListener = mListener;
        return this;
    }

}
