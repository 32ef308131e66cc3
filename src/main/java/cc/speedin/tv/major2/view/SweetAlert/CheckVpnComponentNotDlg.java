/*
 * Shows a non-cancelable dialog with two choices, exit and continue. Each choice calls its own
 * listener method, then the dialog plays its exit animation and closes. Both buttons share one
 * click handler that branches on the view id; any other id only reaches the analytics tracker. The
 * real dismiss happens only after the exit animation ends. Back is swallowed, and the entrance
 * animation plays on every show.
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
public class CheckVpnComponentNotDlg extends Dialog implements View.OnClickListener{
    private TextView exitAppButton;
    private TextView continueButton;
    private onSureClickListener mSureListener;
    /**
     * Picks cancel or dismiss when the exit animation ends. Both buttons pass false, so the dialog
     * is dismissed.
     */
    private boolean mCloseFromCancel;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private View mDialogView;

    public CheckVpnComponentNotDlg(Context context) {
        this(context, 0);
    }

    public CheckVpnComponentNotDlg(Context context, int theme) {
        super(context, R.style.AppTheme);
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
                // The dismiss is posted so that it runs after the animation callback returns, not
                // inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            CheckVpnComponentNotDlg.super.cancel();
                        } else {
                            CheckVpnComponentNotDlg.super.dismiss();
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
    public void onClick(View v)
    {
        // Only the two button ids lead to a listener call and a dismissal; any other id falls
        // through to tracking alone.
        switch (v.getId())
        {
            case R.id.id_exit:
                if (mSureListener!= null) {
                    // The listener runs while the dialog is still showing, before the exit
                    // animation starts.
                    mSureListener.exit();
                }
                dismissWithAnimation(false);
                break;

            case R.id.id_continue:
                if (mSureListener!= null) {
                    // Reached from the continue button. The dialog closes after the listener
                    // returns, with the same exit animation as for exit.
                    mSureListener.lookAt(); }
                dismissWithAnimation(false);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_check_vpn_component_not);
        // Both animations move this content frame, so the transparent window background stays
        // still.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        exitAppButton=mDialogView.findViewById(R.id.id_exit);
        continueButton=mDialogView.findViewById(R.id.id_continue);
        exitAppButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Exit gets first focus, so a remote user who presses OK at once picks exit.
        exitAppButton.requestFocus();

    }
    /**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Not handled here and not passed to the base handler; with setCancelable(false),
                // Back leaves the dialog open.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStart() {
        // Runs on every show, after onCreate has set mDialogView.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public CheckVpnComponentNotDlg setSureClickListener(onSureClickListener listener)
    {
        mSureListener=listener;
        return this;
    }
    public interface onSureClickListener {
        void exit();
        void lookAt();
    }

}
