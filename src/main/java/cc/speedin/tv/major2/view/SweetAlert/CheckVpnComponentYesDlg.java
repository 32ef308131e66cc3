/*
 * Shows a non-cancelable confirmation dialog with one confirm button. Pressing it notifies an
 * optional close listener and then closes the dialog after its exit animation. The button is kept
 * only as a local in onCreate, because nothing needs it after its click and focus are set. Back is
 * swallowed, so confirm is the only way out.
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

@SuppressWarnings("all")
public class CheckVpnComponentYesDlg extends Dialog implements View.OnClickListener{
    /**
     * Optional. When it is null, confirm still closes the dialog but notifies no one.
     */
    private CloseListener listener;

    private boolean mCloseFromCancel;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private View mDialogView;

    public CheckVpnComponentYesDlg(Context context) {
        this(context, 0);
    }

    /**
     * The theme argument is ignored; the base class gets the app theme.
     */
    public CheckVpnComponentYesDlg(Context context, int theme) {
        super(context, R.style.AppTheme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Loaded once per dialog and reused on each show and close; the casts need animation-set
        // resources.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the real dismiss until after this callback returns, so the window
                // is not torn down inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            CheckVpnComponentYesDlg.super.cancel();
                        } else {
                            CheckVpnComponentYesDlg.super.dismiss();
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
     * Needs mDialogView from onCreate; the dialog stays visible until the exit animation ends.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        if(v.getId()==R.id.id_confirm)
        {
            if (listener!= null) {
                // Called before the exit animation, while the dialog is still on screen.
                listener.onClose();
            }
            dismissWithAnimation(false);
        }
        // Runs for every click, matched or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_check_vpn_component_yes);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView continueButton=mDialogView.findViewById(R.id.id_confirm);
        continueButton.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // First focus lets a remote press confirm without moving focus.
        continueButton.requestFocus();

    }
    /**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reported as unhandled and never passed to the base handler, so with
                // setCancelable(false) Back does not close the dialog.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStart() {
        // Plays on every show; onCreate has already set mDialogView.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Can be set at any time before confirm is pressed, because the listener is read only when the
     * click happens.
     */
    public void setCloseListener(CloseListener listener)
    {
        this.listener=listener;
     }
    public interface CloseListener {
        void onClose();
    }

}
