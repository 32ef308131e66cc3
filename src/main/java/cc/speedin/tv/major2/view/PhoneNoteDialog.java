/*
 * Shows a modal note from the dialog_phone_note layout and reports clicks on its get_out view to a
 * registered Callback. It plays the shared enter animation each time it starts. It also prepares
 * an exit animation whose end posts the real dismiss. Clicking get_out does not close the dialog;
 * the callback decides what happens.
 */
package cc.speedin.tv.major2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.view.SweetAlert.OptAnimationLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PhoneNoteDialog extends Dialog  implements View.OnClickListener{

    /**
     * The window's content frame, found in onCreate. It is null before that or when there is no
     * window, and then no animation runs.
     */
    private View mDialogView;
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;

    private Callback callback;
    public PhoneNoteDialog(Context context) {
        super(context, R.style.alert_dialog);
        // The back key can close the dialog, but touches outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        enterAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),
                R.anim.modal_in);
        quitAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),
                R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting delays the plain Dialog dismiss until the animation callback has
                // returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        PhoneNoteDialog.super.dismiss();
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
        setContentView(R.layout.dialog_phone_note);

        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        findViewById(R.id.get_out).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Plays the enter animation on every start, as long as the content frame was found.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId()==R.id.get_out){
            // With no callback set, the click is only tracked.
            if (callback!=null){
                callback.getOut();
            }
        }
        // Reports the click to the Sensors Data analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void getOut();
    }
}
