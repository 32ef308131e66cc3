/*
 * Drives a 60-second resend countdown on a button, shared through static fields. getInstance
 * builds a new instance and timer only when no timer exists, and onFinish clears the timer, so
 * callers get the same instance until a countdown ends. Callers bind the views and texts, then
 * call startCountdown; each tick updates the button and countdownText, and finishing restores the
 * button.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

import cc.speedin.tv.major2.R;

/**
 * 验证码倒计时
 * 
 */
public class VerifyCodeTimer {
	private Button button;
	private Context context;
	/**
	 * Static so a countdown outlives the screen that started it; non-null from construction until
	 * onFinish.
	 */
	private static CountDownTimer countDownTimer;
	private boolean counting = false;
	private String countdownText;
	private EditText codeInput;
	private String tickText = "再次发送";
	private String finishText = "发送验证邮件";
	private static VerifyCodeTimer instance;

	private VerifyCodeTimer(Button button, Context context) {

		this.button = button;
		this.context = context;
		if (countDownTimer == null) {
			// 60,000 ms in 1,000 ms steps; millisUntilFinished / 1000 truncates, e.g. 59,600 ms
			// shows "(59s)".
			countDownTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					counting = true;
					VerifyCodeTimer.this.button.setBackgroundColor(VerifyCodeTimer.this.context.getResources().getColor(R.color.mail_btn_color));
					if (VerifyCodeTimer.this.button != null) {
						VerifyCodeTimer.this.button.setText(tickText + " (" + millisUntilFinished / 1000 + "s)");
						setCountdownText(tickText + " (" + millisUntilFinished / 1000 + "s)");
					}
				}

				@Override
				public void onFinish() {
					VerifyCodeTimer.this.button.setText(finishText);
					VerifyCodeTimer.this.button.setClickable(true);
					VerifyCodeTimer.this.button.setEnabled(true);
					VerifyCodeTimer.this.button.setBackgroundDrawable(VerifyCodeTimer.this.context.getResources().getDrawable(R.drawable.lancher_btn));

					// Clearing the static timer lets the next getInstance create a fresh instance
					// and timer.
					countDownTimer = null;
					counting = false;

				}
			};
		}
	};

	public static VerifyCodeTimer getInstance(Button button, Context context) {
		if (countDownTimer == null) {
			instance = new VerifyCodeTimer(button, context);
		}

		return instance;
	}

	public static VerifyCodeTimer getInstance(Context context) {
		return getInstance(null, context);
	}

	public void startCountdown() {
		// Does nothing while counting or once the timer has finished and been cleared; counting
		// turns true only on the first tick.
		if (countDownTimer != null && !counting) {
			countDownTimer.start();
			if (codeInput != null) {
				codeInput.requestFocus();
			}
		}
	}

	/** The button that shows the countdown, and the code input that takes focus when it starts. */
	public void bindViews(Button button, EditText codeInput) {
		this.button = button;
		this.codeInput = codeInput;
	}

	/** tickText is shown with the seconds left ("tickText (59s)"); finishText when it ends. */
	public void setButtonTexts(String tickText, String finishText) {
		this.tickText = tickText;
		this.finishText = finishText;
	}

	public void setButton(Button button) {

		this.button = button;
	}

	public void setCountdownText(String countdownText) {
		this.countdownText = countdownText;
	}

	public String getCountdownText() {
		return countdownText;
	}

	public boolean isCounting() {
		return counting;
	}

}
