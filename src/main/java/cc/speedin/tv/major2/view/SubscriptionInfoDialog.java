/*
 * Shows a subscription's details in an animated dialog: onCreate fills the product name, price,
 * expiry time and a platform label from the SubscriptionInfo passed to the constructor, hiding the
 * name and price rows when their text is empty. onStart plays the modal-in animation on the
 * window's content view. Both buttons play the modal-out animation, and its end listener closes
 * the window afterwards. The manage button also calls the Callback given to setCallback.
 * mDialogView is only looked up in onCreate, so every animation step checks it first and is
 * skipped while it is null.
 */
package cc.speedin.tv.major2.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.javaBean.SubscriptionInfo;
import cc.speedin.tv.major2.view.SweetAlert.OptAnimationLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SubscriptionInfoDialog extends Dialog implements View.OnClickListener {
    private String TAG = "SubscriptionInfoDialog";

    /**
     * Label shown in the platform row; it stays empty until onCreate runs with a non-null
     * SubscriptionInfo.
     */
    public String platform = "";
    /**
     * Kept for the resource lookups done later inside the focus listeners.
     */
    private Context context;
    private SubscriptionInfo subscriptionInfo;
    private TextView mSureBtn;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Callback callback;

    public SubscriptionInfoDialog(Context ctx,
                                  SubscriptionInfo subscriptionInfo) {
        super(ctx, R.style.alert_dialog);
        this.subscriptionInfo = subscriptionInfo;
        this.context = ctx;
        setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // Closing is deferred to the end of the exit animation, and super.dismiss is what finally
        // removes the window.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting moves the dismiss out of the animation callback, so it runs on a later
                // pass of the view's message queue.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionInfoDialog.super.dismiss();

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.id_close_button) {
            // Before onCreate, or if the window was null, mDialogView is null and the close button
            // does nothing.
            if (mDialogView != null && mModalOutAnim != null) {
                mDialogView.startAnimation(mModalOutAnim);
            }
        } else if (v.getId() == R.id.id_subscription_manage) {
            if (mDialogView != null && mModalOutAnim != null) {
                mDialogView.startAnimation(mModalOutAnim);
            }
            // open() runs at once, while the exit animation is still playing, so the dialog is
            // still showing when the callback starts; with no callback set, the button only closes
            // the dialog.
            if (callback != null) {
                callback.open();
            }
        }
        // Reports every click to the analytics helper, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_info);
        if (getWindow() != null) {
            // The content view is the target of both the in and out animations.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (subscriptionInfo != null) {
            // An empty product name hides its whole row; for price, the hidden view is
            // id_subscription_price while the text goes into id_subscription_money.
            if (TextUtils.isEmpty(subscriptionInfo.getProductName())) {
                findViewById(R.id.id_subscription_goods_name_layout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.id_subscription_goods_name)).setText(subscriptionInfo.getProductName());
            }
            if (TextUtils.isEmpty(subscriptionInfo.getPrice())) {
                findViewById(R.id.id_subscription_price).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.id_subscription_money)).setText(subscriptionInfo.getPrice());
            }
            ((TextView) findViewById(R.id.id_subscription_end_time)).setText(DateTimeUtil.formatDateTimeMinutes(subscriptionInfo.getExpireTime()));

            TextView subscriptionPlatform = findViewById(R.id.id_subscription_platform);
            // Known platform codes map to localized labels; both "APP_STORE_IAP" and "MAC_IAP"
            // give the IAP label, and any other code, including null, is shown as it stands.
            if ("ALI_SUBSCRIPTION".equals(subscriptionInfo.getPlatform())) {
                platform = getContext().getString(R.string.my_vip_subscription_platform_ali);
            } else if ("APP_STORE_IAP".equals(subscriptionInfo.getPlatform()) || "MAC_IAP".equals(subscriptionInfo.getPlatform())) {
                platform = getContext().getString(R.string.my_vip_subscription_platform_iap);
            } else if ("WEIXIN_SUBSCRIPTION".equals(subscriptionInfo.getPlatform())) {
                platform = getContext().getString(R.string.my_vip_subscription_platform_wx);
            } else if ("DANGBEI_SUBSCRIPTION".equals(subscriptionInfo.getPlatform())) {
                platform = getContext().getString(R.string.my_vip_subscription_platform_db);
            } else if ("GOOGLE_SUBSCRIPTION".equals(subscriptionInfo.getPlatform())){
                platform = getContext().getString(R.string.my_vip_subscription_platform_google);
            }else {
                platform = subscriptionInfo.getPlatform();
            }
            subscriptionPlatform.setText(platform);
        }

        // The manage and close buttons are wired even when subscriptionInfo is null, which leaves
        // the detail fields at their layout defaults.
        TextView subscriptionManage = findViewById(R.id.id_subscription_manage);
        subscriptionManage.setOnClickListener(this);
        subscriptionManage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focused, the button gets a colored background and light text; losing
                    // focus clears the background and restores the accent text color.
                    subscriptionManage.setBackground(context.getResources().getDrawable(R.color.cl009756));
                    subscriptionManage.setTextColor(context.getResources().getColor(R.color.clf1f1f1));

                } else {
                    subscriptionManage.setBackground(null);
                    subscriptionManage.setTextColor(context.getResources().getColor(R.color.cl19e78e));

                }
            }
        });

        mSureBtn = findViewById(R.id.id_close_button);
        mSureBtn.setOnClickListener(this);
        mSureBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The close button swaps between two drawables to mark focus.
                    mSureBtn.setBackground(context.getResources().getDrawable(R.drawable.load_qr_code_button_bg));
                } else {
                    mSureBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_default_dialog_button));
                }
            }
        });
        // The close button takes the initial focus, so pressing confirm straight away closes the
        // dialog instead of opening management; its listener is set first, so it shows the highlight.
        mSureBtn.requestFocus();
    }

    @Override
    protected void onStart() {
        // Plays the entrance animation each time the dialog starts, but only once onCreate has
        // found the content view.
        if (mDialogView != null && mModalInAnim != null) {
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    /**
     * A null callback makes the manage button only close the dialog.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    public interface Callback {
        void open();
    }
}
