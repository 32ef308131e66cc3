/*
 * Shows a confirm/cancel dialog with a checkbox toggle for switching lines. Texts can be set
 * before or after show: the setters store them in fields, and onCreate applies them once the views
 * exist. Confirm passes the current checkbox state to onSureClickListener and cancel calls
 * onCancelClickListener. Both then play the exit animation, after which the dialog closes.
 * Toggling the checkbox only flips isCheck and its image, and the window is sized to 390 by 229
 * dp.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.ToastUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 通用弹框
 */

public class SwitchLineDlg extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private View mDialogView;

    private String mTitleText;
    private String mCancelText;
    private String mConfirmText;
    private onSureClickListener mSureListener;
    private onCancelClickListener mCancelListener;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private ImageView checkButton;
    /**
     * Starts unchecked; it is flipped by the checkbox view and handed to onSure on confirm.
     */
    private boolean isCheck = false;

    /**
     * onClick starts the exit animation without setting this, so it keeps its last value; the
     * calls shown only ever set it to false, giving dismiss.
     */
    private boolean mCloseFromCancel;

    public SwitchLineDlg(Context ctx) {
        super(ctx, R.style.alert_dialog);
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close is posted so it runs after the animation callback returns; cancel also
                // triggers any cancel listener.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            SwitchLineDlg.super.cancel();
                        } else {
                            SwitchLineDlg.super.dismiss();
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
     * Public close that always takes the dismiss path rather than cancel.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    // The listener gets the checkbox state at click time and runs before the exit
                    // animation starts.
                    mSureListener.onSure(isCheck);
                }
                break;
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            case R.id.id_single_button:
                // Toggling the checkbox keeps the dialog open
                if (isCheck){
                    isCheck = false;
                    checkButton.setImageResource(R.drawable.check);
                }else{
                    isCheck = true;
                    checkButton.setImageResource(R.drawable.check_true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
        }
        // Confirm, cancel and any other id that reaches here all close the dialog through the exit
        // animation.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_switch_line);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
        checkButton = mDialogView.findViewById(R.id.id_single_button);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // Without a stored title, the title view keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleText);
        }
        // Stored texts are applied now that the buttons exist; a non-empty cancel text also makes
        // the cancel button visible.
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A fixed size in dp is converted to pixels for the current screen density.
        layoutParams.width = DeviceInfoUtils.dpToPx(getContext(), 390.0F);
        layoutParams.height = DeviceInfoUtils.dpToPx(getContext(), 229.0F);

        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The confirm button takes the initial focus.
        mConfirmBtn.requestFocus();
    }

    public SwitchLineDlg setCancelText(String text) {
        mCancelText = text;
        // Before onCreate the button is null, so the text is only stored; an empty text leaves the
        // button's current label unchanged.
        if (mCancelBtn != null && !TextUtils.isEmpty(text)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(text);
        }
        return this;
    }

    public SwitchLineDlg setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmBtn != null && !TextUtils.isEmpty(text)) {
            mConfirmBtn.setText(text);
        }
        return this;
    }

    /**
     * With showToast true, a non-empty text is also shown as a short toast at once, even before
     * the dialog is created; the later copy made in onCreate shows no toast.
     */
    public SwitchLineDlg setTitleText(String text, boolean showToast) {
        mTitleText = text;
        if (!TextUtils.isEmpty(text)) {
            if (showToast) {
                ToastUtil.showShortToastText(getContext(), text);
            }
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(text);
            }
        }
        return this;
    }

    /**
     * Only the cancel button's visibility changes, and confirm is always shown; before onCreate
     * the call does nothing and nothing is stored.
     */
    public SwitchLineDlg setTwoButtonVisible(boolean isTwoBtn) {
        if (mCancelBtn != null && mConfirmBtn != null) {
            if (isTwoBtn) {
                mCancelBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
            }
            mConfirmBtn.setVisibility(View.VISIBLE);
        }
        return this;
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // Plays the entrance animation each time the dialog starts; mDialogView must already be
        // set by onCreate.
        mDialogView.startAnimation(mModalInAnim);
    }

    public SwitchLineDlg setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public SwitchLineDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }

    public interface onSureClickListener {
        void onSure(boolean isCheck);
    }

    public interface onCancelClickListener {
        void onCancel();
    }
}
