/*
 * Shows a payment-success dialog with a single button that the back key cannot close. onStart
 * plays the entrance animation on the content view. A button click first calls the
 * onSureClickListener, then dismissWithAnimation(false). When the exit animation ends, a posted
 * task calls cancel or dismiss according to mCloseFromCancel. mDialogView is set in onCreate and
 * used with no null check, so onCreate must run before onStart or any click.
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

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PaySuccessDlg extends Dialog implements View.OnClickListener {

    private onSureClickListener mSureListener;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    /**
     * Chooses cancel or dismiss when the exit animation ends; the only call shown passes false.
     */
    private boolean mCloseFromCancel;

    public PaySuccessDlg(Context ctx) {
        super(ctx, R.style.AppTheme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel also notifies any cancel listener before dismissing, while
                        // dismiss only closes the window.
                        if (mCloseFromCancel) {
                            PaySuccessDlg.super.cancel();
                        } else {
                            PaySuccessDlg.super.dismiss();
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

    /**
     * The flag is stored before the animation starts so that the end listener reads the mode
     * chosen for this close.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invpn_main_dialog_btn:
                if (mSureListener != null) {
                    // The listener runs before the exit animation begins, so the dialog is still
                    // visible while it works.
                    mSureListener.onSure();
                }
                dismissWithAnimation(false);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_dialog);
        // getWindow() is used without a null check, and the button is found inside the content
        // view.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView mBtn = mDialogView.findViewById(R.id.invpn_main_dialog_btn);
        mBtn.setOnClickListener(this);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mBtn.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is logged, including the back key that is then swallowed.
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        // The back key is swallowed; the dialog closes only through its button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // All keys other than back get the default Dialog handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public PaySuccessDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }

    public interface onSureClickListener {
        void onSure();
    }
}
