/*
 * Shows a one-button notice that the back key and outside touches cannot close, so its button is
 * the only way out. onCreate picks a phone or a landscape layout from InvpnApplication.isPhone.
 * onStart plays the in-animation on the content view. A button click calls the listener's onSure
 * and then plays the out-animation, whose end listener dismisses the dialog. onCreate must run
 * before onStart or a click, because both use mDialogView.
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

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NotifyClickConfirmDlg extends Dialog implements View.OnClickListener {
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private View mDialogView;
    private boolean mCloseFromCancel;

    private onSureClickListener mSureListener;

    public NotifyClickConfirmDlg(Context context) {
        this(context, 0);
    }

    /**
     * themeResId is not used; the dialog always gets R.style.AppTheme.
     */
    public NotifyClickConfirmDlg(Context context, int themeResId) {
        super(context, R.style.AppTheme);
        // Together with the back-key handling in onKeyDown, this leaves the button as the only way
        // to close the dialog.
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
                // dialog dismiss without animation
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The only call to dismissWithAnimation passes false, so the dialog closes
                        // through dismiss.
                        if (mCloseFromCancel) {
                            NotifyClickConfirmDlg.super.cancel();
                        } else {
                            NotifyClickConfirmDlg.super.dismiss();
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

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invpn_main_dialog_btn:
                // onSure runs before the closing animation starts; with no listener set, the click
                // only closes the dialog.
                if (null != mSureListener) {
                    mSureListener.onSure();
                }
                dismissWithAnimation(false);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain invpn_main_dialog_btn, because the lookup below uses the
        // result without a null check.
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.invpn_main_dialog);
        } else {
            setContentView(R.layout.invpn_main_dialog_h);
        }

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        TextView textView = mDialogView.findViewById(R.id.invpn_main_dialog_btn);
        textView.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // Gives the button D-pad focus, so a remote's centre key clicks it right away.
        textView.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        // Back returns false without reaching Dialog's default handling; every other key goes to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        // Plays the in-animation on the content each time the dialog starts, without calling
        // super.onStart.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Callback run once when the button is clicked, before the dialog closes.
     */
    public interface onSureClickListener {
        void onSure();
    }

    /**
     * Set the Listener to be called when user click button Listener.
     */
    public NotifyClickConfirmDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }
}
