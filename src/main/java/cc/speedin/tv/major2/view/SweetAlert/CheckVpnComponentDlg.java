/*
 * Shows a non-cancelable dialog that runs a fixed-length timed check. Pressing the check button
 * hides it, shows a title and a progress bar, and starts a timer. A timer thread raises the shared
 * progress counter every 20 ms and posts a message for each tick. The handler, on the thread that
 * built the dialog, draws the bar. Once the counter passes 100, the handler stops the timer,
 * starts the exit animation and reports the end to the listener. Back is swallowed, so finishing
 * the check is the only way out.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class CheckVpnComponentDlg extends Dialog implements View.OnClickListener{
    private TextView checkVpnButton;
    private TextView checkVpnTile;
    private ProgressBar progressBar;

    private onCheckClickListener mSureListener;
    private boolean mCloseFromCancel;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private View mDialogView;
    /**
     * Count of timer ticks. The timer thread writes it and the handler reads it. Values 1 to 100
     * are drawn on the bar, and 101 ends the check.
     */
    private int progress=0;

    public CheckVpnComponentDlg(Context context) {
        this(context, 0);
    }

    public CheckVpnComponentDlg(Context context, int theme) {
        // The theme argument is not passed on; the base class gets the app theme.
        super(context, R.style.AppTheme);
        this.context =context;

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
                        if (mCloseFromCancel) {
                            CheckVpnComponentDlg.super.cancel();
                        } else {
                            CheckVpnComponentDlg.super.dismiss();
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
    private  Context  context ;

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * Created when the check starts, so a dialog closed before that leaves no timer thread behind.
     */
    private Timer timer;
    /**
     * Built without an explicit Looper, so it delivers on the thread that constructs the dialog.
     * That lets it update the progress bar and start the animation.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Example: ticks fire at 0, 20, 40 ms and so on, so the 101st tick, at about 2000 ms,
            // raises progress to 101 and ends the check.
            if(progress>100)
            {
                // Ticks still queued after the end find the timer gone and do nothing more.
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;
                    // The exit animation starts before the listener hears of the end; the real
                    // dismiss waits until that animation finishes.
                    dismissWithAnimation(false);
                    if (mSureListener!= null) {
                        // Passes a fixed completion message. The listener is called once, because
                        // the timer is null after this branch.
                        mSureListener.onCheckEnd("检测完毕");
                    }
                }
            }
            else
            {
                progressBar.setProgress(progress);
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private void startTimer()
    {
        timer = new Timer();
        TimerTask timeTask = new TimerTask(){
            @Override
            public void run(){
                // Runs on the timer thread; only the message it sends touches the views.
                progress=progress+1;
                handler.sendEmptyMessage(1);
            }
        };
        // A delay of 0 fires the first tick at once, and each later tick follows about 20 ms after
        // the one before.
        timer.schedule(timeTask,0,20);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        if(v.getId()== R.id.id_check_button)
        {
            // With the button gone from the layout, it cannot be pressed again to start a second
            // timer.
            checkVpnButton.setVisibility(View.GONE);
            checkVpnTile.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            startTimer();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_check_vpn_component);
        // The content frame under the decor view is what both animations move.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        checkVpnButton=mDialogView.findViewById(R.id.id_check_button);
        checkVpnTile=mDialogView.findViewById(R.id.id_check_vpn_title);
        progressBar= mDialogView.findViewById(R.id.id_check_vpn_progress);
        checkVpnButton.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        checkVpnButton.requestFocus();
    }
    /**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reported as unhandled without reaching the base handler; with
                // setCancelable(false), Back does not close the dialog.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStart() {
        // onCreate runs before the first onStart, so mDialogView is already set here.
        mDialogView.startAnimation(mModalInAnim);
    }

    public CheckVpnComponentDlg setSureClickListener(CheckVpnComponentDlg.onCheckClickListener listener)
    {
        mSureListener=listener;
        return this;
    }
    public interface onCheckClickListener {
        void onCheckEnd(String message);
    }

}
