/*
 * Shows a service dialog with a remotely loaded picture and one button that closes it. The
 * constructor loads the enter and exit animations. onStart plays the enter animation on the
 * content view, and clicking the button plays the exit animation, whose end listener does the real
 * dismiss. onCreate binds the views, gives the button focus and starts the Glide load. That load's
 * callbacks put the drawable, or a bundled picture on failure, onto imageView.
 */
package cc.speedin.tv.major2.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.view.SweetAlert.OptAnimationLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 客服 Dialog
 */
public class KeFuDialog extends Dialog implements View.OnClickListener {
    /**
     * Both animations are loaded once in the constructor and reused each time the dialog is shown.
     */
    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;
    /**
     * Set in onCreate from the window's content view and null before that. The enter animation and
     * the button click both check it before animating.
     */
    private View mDialogView;
    private String TAG = "KeFuDialog";
    private TextView mSureBtn;
    private ImageView imageView;

    /**
     * 创建 Dialog
     *
     * @param context 上下文语境
     */
    public KeFuDialog(Context context) {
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
                // The dismiss waits for the exit animation to end. Posting it to the view's queue
                // runs it after this callback returns, and calling Dialog's dismiss directly skips
                // the animated close path.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        KeFuDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 加载图片
     *
     * @param context 语境
     */
    private void loadImage(final Context context) {
        // The same bundled drawable is the placeholder while loading and the fallback on error.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_yichuangyun)
                .error(R.drawable.pic_yichuangyun);
        Glide.with(context).asDrawable()
                .load("http://www.client.example/client/tvService.png")
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        AppLogger.logDebug(TAG, "图片加载结束 0");
                        if (null != imageView) {
                            // On failure the bundled picture becomes the background, and the view
                            // is made visible.
                            imageView.setBackground(context.getResources().getDrawable(R.drawable.pic_yichuangyun));
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        AppLogger.logDebug(TAG, "图片加载结束 1");
                        // If imageView is still unbound when the load finishes, it is looked up
                        // again from the dialog's layout.
                        if (null == imageView) {
                            AppLogger.logDebug(TAG, "图片加载结束 1 1");
                            imageView = findViewById(R.id.id_qq_group_image);
                        }
                        if (null != imageView) {
                            AppLogger.logDebug(TAG, "图片加载结束 2");
                            if (null != resource) {
                                AppLogger.logDebug(TAG, "图片加载结束 3");
                                imageView.setBackground(resource);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                AppLogger.logDebug(TAG, "图片加载结束 4");
                            }
                        }
                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only this button starts the exit animation; a click on any other view is only tracked.
        if (v.getId() == R.id.id_load_qr_code_button) {
            if (null != mDialogView && null != quitAnim)
                mDialogView.startAnimation(quitAnim);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ke_fu);
        if (null != getWindow()) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        AppLogger.logDebug(TAG, "图片加载结束 onCreate");
        imageView = findViewById(R.id.id_qq_group_image);
        mSureBtn = findViewById(R.id.id_load_qr_code_button);
        // The button takes focus first so key navigation can close the dialog at once.
        mSureBtn.requestFocus();
        mSureBtn.setOnClickListener(this);
        // The load starts after imageView is bound, so the callbacks normally find it already set.
        loadImage(getContext());
    }

    @Override
    protected void onStart() {
        // The enter animation plays on every start, but only if the content view was found in
        // onCreate.
        if (null != mDialogView && null != enterAnim)
            mDialogView.startAnimation(enterAnim);
    }
}
