/*
 * Connection button that fills its own background and, while status is 1 or 3, draws a progress
 * strip along the bottom. startTimer begins a self-reposting tick on the view's handler that
 * advances progress and redraws. The tick stops re-posting once setStatus moves to any other
 * state, and detaching drops any pending tick.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 连接按钮: shows the connection state's text, and a progress bar along its bottom while
 * connecting (1) or disconnecting (3). Other states: 2 connected, 4 idle, -1 reset.
 */
public class ProgressButton extends TextView {
    private static final int STEP_MS = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 4, so no strip is drawn until setStatus says otherwise.
     */
    private int status = 4;
    private int progress;
    private int backColor = 0xFF009756;
    private int progressColor = 0xFFF2D28B;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (status == 1 || status == 3) {
                // Two per 100 ms step fills the width in 50 steps (5 s), then wraps: progress 98
                // becomes 0.
                progress = (progress + 2) % 100;
                invalidate();
                postDelayed(this, STEP_MS);
            }
        }
    };

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setFocusable(true);
    }

    /** The text of the state; clickable is whether the user may press the button again. */
    public void setStatus(int status, String text, boolean clickable) {
        this.status = status;
        // Each new state starts its strip from empty.
        progress = 0;
        setText(text);
        setClickable(clickable);
        invalidate();
    }

    public void setProgressColor(int backColor, int progressColor) {
        this.backColor = backColor;
        this.progressColor = progressColor;
        invalidate();
    }

    /** Animates the progress bar while the state is connecting or disconnecting. */
    public void startTimer() {
        // Removing first keeps only one tick pending, so calling startTimer twice does not double
        // the speed.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backColor);
        // The background is filled before super.onDraw so the text draws on top of it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (status == 1 || status == 3) {
            paint.setColor(progressColor);
            // The strip is the bottom eighth. For an 80 px tall, 400 px wide button at progress
            // 50, it spans y 70 to 80 and x 0 to 200.
            canvas.drawRect(0, getHeight() - getHeight() / 8f, getWidth() * progress / 100f, getHeight(), paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so it does not keep re-posting on a detached view.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
