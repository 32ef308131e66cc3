/*
 * Shows a QR image loaded from the server, with a retry control for when loading fails. onCreate
 * finds the views and calls loadQrCode. Glide's callbacks then switch between the image, the empty
 * layout and the progress bar, and move focus to retry on failure. A click on retry shows the
 * progress bar and loads again.
 */
package cc.speedin.tv.major2.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class QQTwoDimensionCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The loaded drawable is set as this view's background, not as its image content.
     */
    private ImageView qrImage;
    private LinearLayout retryLayout;
    private ProgressBar progressBar;
    private View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        emptyLayout = findViewById(R.id.layout_empty);
        qrImage = findViewById(R.id.id_qq_group_image);
        retryLayout = findViewById(R.id.id_btn_bad_net_retry);
        progressBar = findViewById(R.id.load_progress_bar);
        // Retry starts focusable so a remote can reach it. Start and success remove its focus; a failure gives it back.
        retryLayout.setFocusable(true);
        retryLayout.setOnClickListener(this);
        loadQrCode();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the retry view is handled here, but every click is still passed to the tracking
        // helper.
        if(v.getId() == R.id.id_btn_bad_net_retry){
            progressBar.setVisibility(View.VISIBLE);
            loadQrCode();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Each call starts a new Glide request with a fresh target for the same URL.
     * Glide.with(this) ties the request to this activity's lifecycle.
     */
    public void loadQrCode() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_yichuangyun) // 占位图
                .error(R.drawable.pic_yichuangyun); // 加载失败图

        Glide.with(this)
                .asDrawable()
                .load(System.getProperty("speedin.server", "http://www.vendor.example/") + "client/tvQrCode.png")
                .apply(options)
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // Sets the placeholder drawable directly instead of using the placeholder
                        // argument. The progress bar is not touched here, so on the first load its
                        // visibility comes from the layout.
                        qrImage.setBackground(getResources().getDrawable(R.drawable.pic_yichuangyun));
                        qrImage.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        retryLayout.setFocusable(false);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        AppLogger.logDebug(TAG, "图片加载结束");
                        progressBar.setVisibility(View.GONE);
                        qrImage.setBackground(resource);
                        qrImage.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        retryLayout.setFocusable(false);
                    }

                    // 加载失败：显示重试布局
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // qrImage is left as it was, so its placeholder background stays.
                        // requestFocus moves the remote's focus onto retry.
                        progressBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        retryLayout.setFocusable(true);
                        retryLayout.requestFocus();
                    }

                    // Left empty, so when Glide clears the request the last background stays on
                    // qrImage.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
}
