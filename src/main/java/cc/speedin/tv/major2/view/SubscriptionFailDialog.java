/*
 * Tells the user a subscription failed, showing a note parsed from HTML and a close control. The
 * constructor loads the enter and exit animations. onStart plays the enter animation, and a click
 * on the close control plays the exit animation, whose end listener dismisses the dialog. An
 * optional Callback, set through setCallback, is told when the close control is clicked.
 */
package cc.speedin.tv.major2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.view.SweetAlert.OptAnimationLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 订阅失败 Dialog
 */
public class SubscriptionFailDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; when it is null, closing the dialog notifies nobody.
     */
    private Callback callback;
    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;
    private View mDialogView;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The callback fires at the moment of the click, before the exit animation finishes and
        // the dialog is dismissed.
        if (v.getId() == R.id.id_close_dialog_net_safe) {
            if (null != mDialogView && null != quitAnim) {
                mDialogView.startAnimation(quitAnim);
            }
            if (null != callback) callback.close();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 创建 Dialog
     *
     * @param context context
     */
    public SubscriptionFailDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key can cancel the dialog, but touches outside it cannot.
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss runs only after the exit animation ends, posted to the content
                // view's queue so it happens after this callback returns.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionFailDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_fail);
        if (null != getWindow()) {
            // mDialogView stays null if the window is missing, and both onStart and onClick then
            // skip their animations.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        final TextView closeView = findViewById(R.id.id_close_dialog_net_safe);
        closeView.setOnClickListener(this);
        // This focus listener is empty, so focus changes on the close control add no behaviour.
        closeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        final TextView noteText = findViewById(R.id.id_note_text);
        final String privacyPolicyText = getContext().getString(R.string.my_vip_subscription_fail_1);
        // The note string is parsed as HTML. From API 24 the form with the legacy-mode flag is
        // used; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noteText.setText(Html.fromHtml(privacyPolicyText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            noteText.setText(Html.fromHtml(privacyPolicyText));
        }
    }

    @Override
    protected void onStart() {
        // mDialogView comes from onCreate; if the window was null there, no enter animation plays.
        if (null != mDialogView && null != enterAnim) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    /**
     * 设置 callback
     *
     * @param callback 回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface Callback {
        /**
         * 关闭
         */
        void close();
    }
}
