/*
 * Banner view that fetches or reads cached ads for one ad unit, picks a creative by weighted
 * chance among those not marked read, and downloads its image on a worker thread. It then shows
 * the image sized to the ad's dimensions and reports each stage to a BannerInAdListener. Callers
 * set the unit id, the listener and the style, then call loadAds. Control runs from
 * requestListener or the cache query through selectAndLoadAd, loadImage and the handler to showAd.
 * Closing the banner records the creative's code as read, which keeps it out of later picks.
 */
package com.evtatix.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdCallback;
import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.AdRequester;
import com.evtatix.ad.AdShownTracker;
import com.evtatix.ad.R;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.common.JsonUtils;
import com.evtatix.ad.common.ThreadUtil;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BannerInAdView extends FrameLayout implements View.OnClickListener {

    private static final String tag = BannerInAdView.class.getSimpleName();

    /**
     * Normal loads the image as it is; RoundTop loads it through a rounded-corners transformation
     * built from 10dp.
     */
    public enum BannerStyle {
        Normal, RoundTop
    }

    private final Context context;
    private final FrameLayout wrapper;
    private final ImageView adsImage;
    private final ImageView closeButton;
    private BannerInAdListener listener;
    private int adUnitId;
    private BannerStyle style;
    /**
     * The creative chosen by selectAndLoadAd; showAd, the click handlers and markAdRead read its
     * image, name, URL and code.
     */
    private AdsSdkContent currentContent;
    private AdsDbHelper adCache;
    /**
     * Cached rows for adUnitId; only the first row is used when picking.
     */
    private List<AdsDbEntity> cachedEntities = new ArrayList<>();
    private AdsDbEntity currentEntity;
    private AdsIn currentAd;
    /**
     * Set by destroy and checked only at the start of showAd, so a destroyed view skips display
     * when its image arrives.
     */
    private boolean destroyed;
    private String adName;

    /**
     * 是否已加载过广告
     */
    private Boolean loaded;

    /**
     * Created during construction, so it delivers on that thread's Looper; loadImage posts what
     * 4097 with arg1 1 for a downloaded file and 0 for none.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4097) {
                int arg1 = msg.arg1;
                // On success the listener hears onAdReady before showAd runs, and exceptions from
                // showAd are only logged.
                if (arg1 == 1) {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdReady(BannerInAdView.this);
                    }
                    if (currentContent != null && currentContent.getImgUrls() != null && currentContent.getImgUrls().size() > 0) {
                        try {
                            showAd();
                        } catch (Exception ee) {
                            AdLog.log(tag, "显示广告异常");
                        }
                    }
                } else if (arg1 == 0) {
                    loaded = false;
                    if (listener != null) {
                        listener.onAdFailed(BannerInAdView.this, AdErrorCode.IMAGE_LOAD_FAILED);
                    }
                }
            }
            return true;
        }
    });

    /**
     * Takes the first cached row and draws a random int from 0 to 98. It compares the draw with a
     * running sum of the chances of unread creatives, and the first creative whose sum reaches the
     * draw wins. Example: unread chances 30 and 70 with a draw of 45 give sums of 30, too small,
     * and then 100, so the second creative is chosen. If the unread chances sum below the draw, or
     * the chosen creative has no image, the listener gets NO_MATCHING_AD. An empty cache does
     * nothing.
     */
    private void selectAndLoadAd() {
        preReadAds();
        if (cachedEntities.size() > 0) {
            currentEntity = cachedEntities.get(0);
            currentAd = currentEntity.getAdsContent();
            List<String> readedList = currentEntity.getReadedList();
            if (readedList == null) {
                readedList = new ArrayList<>();
            }
            AdsSdkContent adsInfo = null;
            AdLog.log(tag, "type:" + currentAd.getType());
            List<AdsSdkContent> infoList = currentAd.getInfo();
            if (infoList != null && infoList.size() > 0) {
                int randomNumBegin = (int) (Math.random() * 99);
                AdLog.log(tag, "断开VPN换量广告的随机数 === " + randomNumBegin);
                int totalWeight = 0; //随机广告:权重和
                for (int i = 0; i < infoList.size(); i++) {
                    AdLog.log(tag, "chance:" + infoList.get(i).getChance());
                    if (!readedList.contains(infoList.get(i).getCode())) {
                        totalWeight += infoList.get(i).getChance();
                        if (randomNumBegin <= totalWeight) {
                            adsInfo = infoList.get(i);
                            break;
                        }
                    }
                }
            }
            AdLog.log(tag, "targetAdsInfo:" + adsInfo);

            if (adsInfo == null || adsInfo.getImgUrls() == null || adsInfo.getImgUrls().size() <= 0) {
                // 无广告内容
                if (listener != null) {
                    listener.onAdFailed(this, AdErrorCode.NO_MATCHING_AD);
                }
                return;
            }
            currentContent = adsInfo;

            AdLog.log(tag, "加载图片：" + adsInfo.getImgUrls().get(0));
            // Only the first image URL is used, here and in showAd.
            loadImage(context, adsInfo.getImgUrls().get(0));
        }
    }

    /**
     * Sets the wrapper's layout size from the ad's dp width and height converted to pixels; a side
     * that is not positive is derived from the image's aspect ratio.
     */
    private void adjustSize(int intrinsicHeight, int intrinsicWidth) {
        // 调整广告布局大小
        ViewGroup.LayoutParams layoutParams = wrapper.getLayoutParams();

        int viewWidthCache = getMeasuredWidth();
        int viewHeightCache = getMeasuredHeight();
        AdLog.log(tag, "wrap W:" + viewWidthCache + ",H: " + viewHeightCache);
        AdLog.log(tag, "res W:" + intrinsicWidth + ",H: " + intrinsicHeight);

        int targetHeight = DeviceUtils.dipToPx(context, currentAd.getHeight());
        int targetWidth = DeviceUtils.dipToPx(context, currentAd.getWidth());

        AdLog.log(tag, "target  H:" + targetHeight + ", W:" + targetWidth);
        if (targetHeight > 0 && targetWidth > 0) {
            layoutParams.height = targetHeight;
            layoutParams.width = targetWidth;
        } else if (targetHeight > 0 && targetWidth <= 0) {
            layoutParams.height = targetHeight;
            // Keeps the image's aspect: image 600x300 with target height 150 gives width
            // 150*600/300 = 300.
            layoutParams.width = (int) ((double) (targetHeight * intrinsicWidth) / intrinsicHeight);
        } else if (targetHeight <= 0 && targetWidth > 0) {
            // Image 600x300 with target width 200 gives height 200*300/600 = 100.
            layoutParams.height = (int) ((double) (targetWidth * intrinsicHeight) / intrinsicWidth);
            layoutParams.width = targetWidth;
        } else {
            //都为0，按原图宽做为基准,重新计算图片高
            layoutParams.height = (int) ((double) (viewWidthCache * intrinsicHeight) / intrinsicWidth);
        }
    }

    /**
     * Shows the wrapper and, if allowed, the close button. It then has Glide load the first image
     * URL again and applies it as the image's background; on arrival adjustSize runs and the
     * listener gets onAdShown.
     */
    private void showAd() {
        //1.显示布局
        AdLog.log(tag, "url:" + currentContent.getImgUrls().get(0));
        if (destroyed) {
            return;
        }
        adName = currentContent.getName();
        wrapper.setVisibility(View.VISIBLE);
        // The close button appears only when allowClose is 1, and its icon gets a 10dp
        // rounded-corners transformation on one corner.
        if (currentContent.getAllowClose() == 1) {
            closeButton.setVisibility(View.VISIBLE);
            try {
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, DeviceUtils.dipToPx(context, 10));
                transformation.setRoundedCorners(false, true, false, false);
                RequestOptions options = new RequestOptions()
                        .transform(transformation);
                com.bumptech.glide.Glide.with(context).asBitmap().load(R.drawable.ad_close).apply(options).into(closeButton);
            } catch (Exception e) {
            }
        }
        AdLog.log(tag, "style:" + style);
        // RoundTop loads a Bitmap with the transformation and wraps it in a BitmapDrawable; any
        // other style, including a null one that was never set, takes the plain Drawable path.
        if (style == BannerStyle.RoundTop) {
            try {
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, DeviceUtils.dipToPx(context, 10));
                transformation.setRoundedCorners(true, true, false, false);
                RequestOptions options = new RequestOptions().transform(transformation);
                com.bumptech.glide.Glide.with(context).asBitmap().load(currentContent.getImgUrls().get(0)).apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    adsImage.setBackground(new BitmapDrawable(context.getResources(), resource));
                                    adjustSize(resource.getHeight(), resource.getWidth());
                                }
                                // The listener gets onAdShown once the image is applied, and also
                                // when the resource is null.
                                if (listener != null) {
                                    listener.onAdShown(BannerInAdView.this);
                                }
                            }
                        });
            } catch (Exception e) {
            }
        } else {
            try {
                com.bumptech.glide.Glide.with(context).asDrawable().load(currentContent.getImgUrls().get(0))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                if (drawable != null) {
                                    adsImage.setBackground(drawable);
                                    adjustSize(drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
                                }
                                if (listener != null) {
                                    listener.onAdShown(BannerInAdView.this);
                                }
                            }
                        });
            } catch (Exception e) {
            }

        }
    }

    /**
     * Appends the current creative's code to the read list once and saves the whole list as JSON
     * under the unit id; selectAndLoadAd skips codes found in an entity's read list.
     */
    private void markAdRead() {
        if (currentEntity != null) {
            boolean hasRead = false;
            List<String> readedList = currentEntity.getReadedList();
            if (readedList != null) {
                if (readedList.contains(currentContent.getCode())) {
                    hasRead = true;
                }
            } else {
                // A missing list starts empty, so the saved JSON then holds just this code.
                readedList = new ArrayList<>();
            }
            //如果该广告未读，则马上写入
            if (!hasRead) {
                readedList.add(currentContent.getCode());
                adCache.saveReadedList(String.valueOf(adUnitId), JsonUtils.toJson(readedList));
            }
        }
    }

    private AdCallback requestListener = new AdCallback() {
        @Override
        public void onResult(int status) {
            AdLog.log(tag, "onReqResult:" + status);
            // Marks the position as shown once its rows are stored, so later loadAds calls read the
            // cache instead of requesting.
            if (status == Constants.RESULT_SUCCESS) {
                // Reads back the rows that AdRequester has just saved for this unit; a success
                // that yields no rows ends with no listener call.
                List<AdsDbEntity> list = adCache.queryAds(adUnitId);
                if (list != null && list.size() > 0) {
                    //标记该广告位已经展示过了
                    AdShownTracker.getInstance().markShown(adUnitId);
                    cachedEntities.clear();
                    cachedEntities.addAll(list);
                    selectAndLoadAd();
                }
            } else {
                // Any other code, including 4098, which is sent when the server has no ads, is
                // reported as REQUEST_FAILED.
                if (listener != null) {
                    listener.onAdFailed(BannerInAdView.this, AdErrorCode.REQUEST_FAILED);
                }
            }
        }
    };

    /**
     * Only logs the cached rows; selectAndLoadAd calls it first.
     */
    private void preReadAds() {
        AdLog.log(tag, "preReadAds");
        AdLog.log(tag, "adsList:" + cachedEntities);
    }

    public BannerInAdView(Context context) {
        this(context, null);
    }

    public BannerInAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the banner layout into this view and builds the cache helper from
     * Constants.DB_PATH_FORMAT, which AdManager.init rewrites, so the database path depends on
     * init having run before construction.
     */
    public BannerInAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View view = View.inflate(context, R.layout.ad_layout_banner, this);
        wrapper = view.findViewById(R.id.id_rl_home_banner_wrapper);
        adsImage = view.findViewById(R.id.iv_banner_ads);
        closeButton = view.findViewById(R.id.iv_banner_close);
        adCache = new AdsDbHelper(context, Constants.DB_PATH_FORMAT);

        // Both the close button and the image send taps to onClick.
        closeButton.setOnClickListener(this);
        adsImage.setOnClickListener(this);
    }

    private void onDetached(int adUnitId) {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Closing hides the whole view, reports onAdClosed to the listener, then records the
        // creative as read.
        if (v.getId() == R.id.iv_banner_close) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onAdClosed(this);
            }

            markAdRead();
        } else if (v.getId() == R.id.iv_banner_ads) {
            String url = currentContent.getUrl();
            if (listener != null) {
                listener.onAdUrlOpen(this, url == null ? "" : url);
            }
        }
        // Every click, in either branch, also goes to the analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter and the remote's OK are handled like a tap on the image and still passed on to super;
        // before a creative is chosen there is no link to open.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {// 回车键按点击处理
            if (listener != null && currentContent != null) {
                String url = currentContent.getUrl();
                listener.onAdUrlOpen(this, url == null ? "" : url);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载广告：已展示过的广告位读取缓存，否则请求广告
     */
    public void loadAds() {
        if (AdShownTracker.getInstance().isShown(adUnitId)) {
            AdLog.log(tag, "本次启动App，取到了广告");
            List<AdsDbEntity> list = adCache.queryAds(adUnitId);
            // An empty cache result ends here with no listener call.
            if (list.size() > 0) {
                cachedEntities.clear();
                cachedEntities.addAll(list);
                selectAndLoadAd();
            }
        } else {
            AdLog.log(tag, "本次启动App，未取到广告，请求广告");
            // The result comes back through requestListener, which stores the rows and marks the
            // unit as shown before picking.
            new AdRequester().requestAd(context, adUnitId, requestListener);
        }
    }

    public String getName() {
        return adName == null ? "" : adName;
    }

    /**
     * Reports the wrapper's layout height, which adjustSize sets once an image has been shown.
     */
    public int getPicHeight() {
        ViewGroup.LayoutParams layoutParams = wrapper.getLayoutParams();
        return layoutParams.height;
    }

    public void reset() {

    }

    /**
     * 销毁控件
     */
    public void destroy() {
        // Only stops a pending showAd; requests and downloads that have already started keep
        // running.
        destroyed = true;
    }

    /**
     * @return true表示该广告位已经展示过广告了
     */
    public boolean hasCachedAd() {
        // The same check loadAds uses to choose the cache over a request.
        return AdShownTracker.getInstance().isShown(adUnitId);
    }

    /**
     * @return 是否已加载广告
     */
    public boolean isLoaded() {
        return loaded != null && loaded;
    }

    /**
     * Must be set before loadAds; otherwise the default 0 is used.
     */
    public void setAdUnitId(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdInListener(BannerInAdListener listener) {
        this.listener = listener;
    }

    public void setBannerStyle(BannerStyle style) {
        this.style = style;
    }

    /**
     * Downloads on a worker thread because get() blocks, and Integer.MIN_VALUE for both sides is
     * Glide's original-size value. The file serves only as a success signal. The finally block
     * always posts one message, so a failed download still reaches the handler with arg1 0.
     */
    private void loadImage(Context context, String imageUrl) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                File imageFile = null;

                try {
                    imageFile = com.bumptech.glide.Glide.with(context)
                            .downloadOnly()
                            .load(imageUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message message = handler.obtainMessage();

                    message.what = 4097;
                    if (imageFile != null) {
                        AdLog.log(tag, "下载成功");
                        message.arg1 = 1;
                    } else {
                        AdLog.log(tag, "下载失败");
                        message.arg1 = 0;
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

}
