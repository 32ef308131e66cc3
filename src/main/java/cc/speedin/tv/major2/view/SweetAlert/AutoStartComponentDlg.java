/*
 * Shows a non-cancelable dialog with a title, body text and one OK button; it animates in when
 * shown and animates out before it closes. Callers set the title, the content and an optional OK
 * listener before the first show. onCreate copies the text into the layout, so text set later does
 * not appear. Pressing OK tells the listener first and then starts the exit animation. Only when
 * that animation ends is the dialog really dismissed. Back is swallowed, so OK is the only way
 * out.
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
public class AutoStartComponentDlg extends Dialog implements View.OnClickListener{
  /**
   * Held until onCreate, which copies each value into its view only when it is non-null; a null
   * value leaves the layout's own text in place.
   */
  private String content;
  private String title;

    public interface onOKClickListener {
    void onOkClick();
    }

    private TextView okButton;
    private TextView dialogTile;
    private TextView dialogContent;
     private onOKClickListener mSureListener;
    /**
     * Picks cancel or dismiss once the exit animation ends. Every caller in this class passes
     * false, so the dialog is dismissed.
     */
    private boolean mCloseFromCancel;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private View mDialogView;

    public AutoStartComponentDlg(Context context) {
        super(context, R.style.AppTheme);
        this.context =context;

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Both animations are loaded once per dialog and reused on every show and close. The casts
        // need the resources to define animation sets.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real dismiss is posted to the view's queue, so it runs after this animation
                // callback returns rather than inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            AutoStartComponentDlg.super.cancel();
                        } else {
                            AutoStartComponentDlg.super.dismiss();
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

    /**
     * Needs mDialogView from onCreate. The dialog stays on screen until the exit animation
     * finishes and the posted dismiss runs.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        if(v.getId()== R.id.id_ok_button)
        {
            if (mSureListener!= null) {
                mSureListener.onOkClick();
             }
            dismissWithAnimation(false);
        }
        // Every click goes to the analytics helper, whether or not it matched the OK button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_start_vpn_component);
        // Both animations move the content frame inside the decor view, not the window, so the
        // transparent window background set below stays still.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        okButton=mDialogView.findViewById(R.id.id_ok_button);
        okButton.setOnClickListener(this);
        dialogTile = mDialogView.findViewById(R.id.id_dialog_title);
        dialogContent = mDialogView.findViewById(R.id.id_dialog_content);
        if(title!=null)
        {
            dialogTile.setText(title);
        }
        if(content!=null)
        {
            dialogContent.setText(content);
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        okButton.requestFocus();
    }

    /**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebug("---------->", "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is reported as unhandled and never reaches the base handler. Together with
                // setCancelable(false), Back leaves the dialog open.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
       mDialogView.startAnimation(mModalInAnim);
    }

    public AutoStartComponentDlg setButtonClickListener(onOKClickListener listener)
    {
        mSureListener=listener;
        return this;
    }

    /****
    设置题目****/
    public void setTitle(String title)
    {
        // Only stores the text; it shows up only if this is called before onCreate runs.
        this.title= title;
    }/****
     设置内容****/
    public void setContent(String content)
    {
        this.content= content;
    }

}
