/*
 * Shows a modal prompt with a title, an image, a message and OK/Cancel buttons. It animates in on
 * start and animates out after either button is pressed. Each setter stores its value and, once
 * onCreate has found the views, also applies it to the screen. Because onCreate replays the stored
 * values, the setters work before or after show(). A click first calls the registered listener,
 * then starts the exit animation, and the end of that animation performs the real dismiss.
 */
package cc.speedin.tv.major2.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.view.SweetAlert.OptAnimationLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class InVpnDialog extends Dialog implements View.OnClickListener {

    //提示框标题
    private TextView mTitleTV;
    private String mTitleText = "Prompt:";

    //提示框内容
    private ImageView mImageView;
    private int mImageResource;
    private TextView mContentTV;
    private String mContentText;

    private Button mSureBtn;
    private String mSureBtnText = "OK";

    private Button mCancelBtn;
    private String mCancelBtnText = "Cancel";

    private onBtnClickListener mBtnClickListener;

    private View mDialogView;
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;


    public InVpnDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Both animations are loaded once here, so every show and close of this instance reuses
        // the same objects.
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
                // The plain Dialog dismiss is posted to the content view's queue so that it runs
                // after the animation callback returns rather than inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        InVpnDialog.super.dismiss();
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
        setContentView(R.layout.dialog_invpn_praise);

        if (getWindow() != null) {
            // The content frame that holds the inflated layout is what gets animated. Without a
            // window it stays null, and both animations are skipped.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTV = findViewById(R.id.praise_dialog_title_tv);
        mImageView = findViewById(R.id.praise_dialog_image);
        mContentTV = findViewById(R.id.praise_dialog_content_tv);
        mSureBtn = findViewById(R.id.praise_dialog_ok_btn);
        mCancelBtn = findViewById(R.id.praise_dialog_cancel_btn);

        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // Applies values that were set before onCreate, when the views did not yet exist.
        setTitleText(mTitleText);
        setDialogImage(mImageResource);
        setContentText(mContentText);
        setSureBtnText(mSureBtnText);
        setCancelBtnText(mCancelBtnText);

    }

    @Override
    protected void onStart() {
        // Plays the enter animation each time the dialog starts showing.
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.praise_dialog_ok_btn:
                // The listener is called directly, so it must be registered with
                // setBtnClickListener before the buttons are clicked.
                mBtnClickListener.onSure();
                break;
            case R.id.praise_dialog_cancel_btn:
                mBtnClickListener.onCancel();
                break;
            default:
                break;
        }
        // Either button closes the dialog, but only when the exit animation ends. Closing with the
        // back key goes through the plain dismiss and skips this animation.
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
        // Reports the click to the Sensors Data analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    public InVpnDialog setTitleText(String title) {
        mTitleText = title;
        // A null title is stored but leaves the current text in place. The other text setters
        // behave the same way.
        if (mTitleTV != null && mTitleText != null) {
            mTitleTV.setText(title);
        }
        return this;
    }

    public InVpnDialog setDialogImage(int image) {
        mImageResource = image;
        // A resource id of 0 is stored but not applied, so the layout's own image stays.
        if (mImageView != null && mImageResource != 0) {
            mImageView.setImageResource(image);
        }
        return this;
    }

    public InVpnDialog setContentText(String content) {
        mContentText = content;
        if (mContentTV != null && mContentText != null) {
            mContentTV.setText(content);
        }
        return this;
    }

    public InVpnDialog setSureBtnText(String sureBtnText) {
        mSureBtnText = sureBtnText;
        if (mSureBtn != null && mSureBtnText != null) {
            mSureBtn.setText(sureBtnText);
        }
        return this;
    }

    public InVpnDialog setCancelBtnText(String cancelBtnText) {
        this.mCancelBtnText = cancelBtnText;
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(cancelBtnText);
        }
        return this;
    }

    public InVpnDialog setBtnClickListener(onBtnClickListener listener) {
        mBtnClickListener = listener;
        return this;
    }

    /**
     * Receives the button choice before the exit animation starts.
     */
    public interface onBtnClickListener {
        void onCancel();

        void onSure();
    }

}
