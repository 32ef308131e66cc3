/*
 * Runs a verification-code countdown on a TextView from the moment it is built. Each tick writes
 * the whole seconds left, and the view refuses clicks meanwhile. finish() restores finishText and
 * clicks both at the natural end and on cancel.
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 短信验证码倒计时: starts at once; the view shows the seconds left and takes no clicks until
 * the end, then shows finishText.
 */
public class VerifyCountDownTimer {
    private final TextView textView;
    private final String finishText;
    private final CountDownTimer timer;
    private boolean running;

    public VerifyCountDownTimer(Context context, TextView textView, String finishText, long millis) {
        this.textView = textView;
        this.finishText = finishText;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms left shows "59s".
                VerifyCountDownTimer.this.textView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        // running is set before start, so isRunning is true from construction until finish runs.
        running = true;
        textView.setClickable(false);
        timer.start();
    }

    private void finish() {
        running = false;
        textView.setText(finishText);
        textView.setClickable(true);
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        // Cancelling stops further ticks and still runs finish, so the view gets its text and
        // clicks back at once.
        timer.cancel();
        finish();
    }
}
