/*
 * Floating ad view that shows one image from a single ad slot, picked by weighted chance. loadAds
 * reads stored rows when AdShownTracker has marked the slot, or otherwise requests the slot and,
 * on success, marks it and reads the same rows; both routes then run preReadAds. preReadAds picks
 * an unread content entry from the first row, and loadImage fetches its first image with Glide;
 * when it arrives the container is sized by setAdEdge and the view made visible. Closing the view
 * stores the entry's code as read so later picks skip it. setAdUnitId must come before loadAds,
 * while alignment, margin and listener are read when the image arrives.
 */
package com.evtatix.ad.suspend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.AdRequester;
import com.evtatix.ad.AdCallback;
import com.evtatix.ad.AdShownTracker;
import com.evtatix.ad.R;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.JsonUtils;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动广告view
 */
public class SuspendAdsView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = SuspendAdsView.class.getSimpleName();

    private final Context context;          //上下文
    private RelativeLayout adContainer;     //浮动广告布局
    private ImageView adImage;              //浮动广告图
    private ImageView closeButton;          //关闭按钮
    /**
     * Stays 0 until setAdUnitId; the tracker check, the database query, the request and the saved
     * read list all use this id.
     */
    private int adUnitId;                   //广告位id
    private SuspendAdsListener listener;    //广告监听
    private AdsIn currentAd;                //广告位实体类
    private List<AdsDbEntity> adsList = new ArrayList<>();  //广告数组
    private AdsDbHelper adsDb;              //操作db工具类
    private AdsDbEntity currentEntity;      //广告中获取到的广告实体类
    private AdsSdkContent currentContent;   //图片url里获取到的广告实体类
    private int bottomMarginParentTop;      //外部设置的view的bottom到其容器的top的距离(dp)
    private AlignDir align;                 //靠左，靠右
    private boolean imageLoaded;
    private AdCallback requestCallback = new AdCallback() {
        @Override
        public void onResult(int resultCode) {
            AdLog.log(TAG, "onReqResult:" + resultCode);
            SuspendAdsListener adsListener = listener;
            // Only resultCode 1 with stored rows continues. Failures are not reported to the
            // listener.
            if (resultCode == Constants.RESULT_SUCCESS) {
                //请求成功
                List<AdsDbEntity> results = adsDb.queryAds(adUnitId);
                if (null != results && results.size() > 0) {
                    //正式库已缓存到
                    AdShownTracker.getInstance().markShown(adUnitId);   //广告已缓存
                    // Replaces the list, as loadAds does; preReadAds uses only index 0.
                    adsList.clear();
                    adsList.addAll(results);
                    preReadAds();
                }
            }
        }
    };

    public SuspendAdsView(@NonNull Context context) {
        this(context, null);
    }

    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the layout is inflated and the database helper built
     * once per view.
     */
    public SuspendAdsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates ad_layout_suspend into this view itself, so the container, image and close button
     * are its children; clicks on the image and on close both go to onClick.
     */
    private void initViews() {
        adsDb = new AdsDbHelper(context, Constants.DB_PATH_FORMAT);

        View view = View.inflate(context, R.layout.ad_layout_suspend, this);
        adContainer = view.findViewById(R.id.id_rl_suspend);
        adImage = view.findViewById(R.id.id_suspend_img);
        closeButton = view.findViewById(R.id.id_suspend_close);

        adImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void release() {

    }

    /**
     * Reflects only AdShownTracker's mark for adUnitId, which requestCallback sets after a
     * successful request with stored rows; it does not query the database.
     */
    public boolean hasCachedAd() {
        return AdShownTracker.getInstance().isShown(adUnitId);
    }

    public void setAdUnitId(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    //预读广告数据
    private void preReadAds() {
        // Only the first row is used; its read list holds codes of entries the user has closed,
        // and those entries are left out of the pick.
        AdLog.log(TAG, "preReadAds");
        AdLog.log(TAG, "adsList:" + adsList);
        if (adsList.size() > 0) {//下发有广告
            currentEntity = adsList.get(0);
            currentAd = currentEntity.getAdsContent();
            List<String> readed = currentEntity.getReadedList();
            // A missing read list counts as nothing read.
            if (null == readed) {
                readed = new ArrayList<>();
            }
            AdsSdkContent targetAdsInfo = null;
            AdLog.log(TAG, "type:" + currentAd.getType());

            //根据概率挑选广告
            List<AdsSdkContent> infoBeans = currentAd.getInfo();
            if (null != infoBeans && infoBeans.size() > 0) {
                // randRate runs from 0 to 98, since Math.random stays below 1 and the cast
                // truncates. Each unread entry adds its chance to a running total, and the first
                // entry whose total reaches randRate wins. Example: chances 30 and 70 with
                // randRate 45 pass the first (total 30) and pick the second (total 100). If the
                // unread chances sum below randRate, nothing is picked and no image loads.
                int randRate = (int) (Math.random() * 99);
                int hasAddTotalRate = 0;
                AdLog.log(TAG, "断开VPN换量广告的随机数 === " + randRate);
                for (int index = 0; index < infoBeans.size(); index++) {
                    if (!readed.contains(infoBeans.get(index).getCode())) {
                        //未读过
                        hasAddTotalRate += infoBeans.get(index).getChance();
                        if (randRate <= hasAddTotalRate) {
                            targetAdsInfo = infoBeans.get(index);
                            break;
                        }
                    }
                }
            }
            AdLog.log(TAG, "targetAdsInfo:" + targetAdsInfo);
            //加载图片:暂只加载一张
            if (null != targetAdsInfo && null != targetAdsInfo.getImgUrls() && targetAdsInfo.getImgUrls().size() > 0) {
                currentContent = targetAdsInfo;
                AdLog.log(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                loadImage(context, targetAdsInfo.getImgUrls().get(0));
            }
        }
    }

    //加载图片:bg属性只能设置Drawable
    private void loadImage(Context context, String imgUrl) {
        // A null context returns without telling the listener.
        if (context == null) {
            return;
        }
        try {
            // The SimpleTarget receives the drawable rather than an ImageView, so size and
            // background are applied by hand in onResourceReady; a failed load reports LOAD_FAILED
            // to the listener.
            Glide.with(context)
                    .asDrawable()
                    .load(imgUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            imageLoaded = false;
                            if (null != listener){
                                listener.onError(SuspendAdsView.this, AdErrorCode.LOAD_FAILED);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            AdLog.log(TAG, "加载图片成功");
                            imageLoaded = true;
                            if (null != listener){
                                listener.onAdLoaded(SuspendAdsView.this);
                            }
                            // onAdLoaded has already been called by this point; visibility, the
                            // close button and the size are applied only when the picked content
                            // still has an image URL.
                            if (null != currentContent && null != currentContent.getImgUrls() && currentContent.getImgUrls().size() > 0) {
                                String url = currentContent.getImgUrls().get(0);
                                AdLog.log(TAG, "url:" + url);
                                setVisibility(VISIBLE);
                                adContainer.setVisibility(VISIBLE);
                                // The close button is shown only when allowClose is 1; otherwise
                                // it keeps the visibility it has in the layout.
                                if (currentContent.getAllowClose() == 1) {
                                    closeButton.setVisibility(VISIBLE);
                                }
                                setAdEdge(resource);
                                adImage.setBackground(resource);
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions from starting the Glide request are only logged; the listener is not
            // told.
            AdLog.log(TAG, "加载图片失败");
        }
    }

    //显示广告
    private void showAd() {
        // Requires currentContent with at least one image URL, since get(0) is called with no
        // checks.
        String url = currentContent.getImgUrls().get(0);
        AdLog.log(TAG, "url:" + url);
        setVisibility(VISIBLE);
        adContainer.setVisibility(VISIBLE);
        if (currentContent.getAllowClose() == 1) {
            closeButton.setVisibility(VISIBLE);
        }
        try {
            Glide.with(context)
                    .load(currentContent.getImgUrls().get(0))
                    .into(adImage);
        } catch (Exception e) {
        }
    }

    //设置浮动广告的样式
    private void setAdEdge(Drawable resource) {
        // Sizes the container from the slot's dp width and height: when both are positive they are
        // used as given, when one is positive the other follows the image's aspect ratio, and when
        // neither is, the image's intrinsic pixels are used. Example: a height that dipToPx turns
        // into 200 px with no width, on a 300x150 image, gives width 300*200/150 = 400 px.
        int height = resource.getIntrinsicHeight();
        int width = resource.getIntrinsicWidth();
        int fixHeight = DeviceUtils.dipToPx(context, currentAd.getHeight());
        int fixWidth = DeviceUtils.dipToPx(context, currentAd.getWidth());
        int targetHeight;
        int targetWidth;
        //根据高度宽度 设置容器的样式
        if (fixHeight > 0 && fixWidth > 0) {
            targetHeight = fixHeight;
            targetWidth = fixWidth;
            adContainer.getLayoutParams().height = targetHeight;
            adContainer.getLayoutParams().width = targetWidth;
        } else if (fixHeight > 0 && fixWidth <= 0) {
            targetHeight = fixHeight;
            targetWidth = (int) (width * targetHeight / (double) height);
            adContainer.getLayoutParams().height = targetHeight;
            adContainer.getLayoutParams().width = targetWidth;
        } else if (fixHeight <= 0 && fixWidth > 0) {
            targetWidth = fixWidth;
            targetHeight = (int) (height * targetWidth / (double) width);
            adContainer.getLayoutParams().height = targetHeight;
            adContainer.getLayoutParams().width = targetWidth;
        } else {
            adContainer.getLayoutParams().height = height;
            adContainer.getLayoutParams().width = width;
        }

        AdLog.log(TAG, "height:" + adContainer.getLayoutParams().height + ",width:" + adContainer.getLayoutParams().width);
        //上边距
        if (bottomMarginParentTop > 0) {
            // Puts the container's bottom at bottomMarginParentTop dp below the parent's top: if
            // dipToPx gives 600 px and the container is 200 px tall, the top margin is 400 px; a
            // container taller than that distance gets a negative margin.
            int marginTop = DeviceUtils.dipToPx(context, bottomMarginParentTop) - adContainer.getLayoutParams().height;
            ((MarginLayoutParams) adContainer.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            AdLog.log(TAG, "marginTop:" + marginTop);
        }
        //靠左，靠右
        if (align != null) {
            ((LayoutParams) adContainer.getLayoutParams()).gravity = (align == AlignDir.Left) ? Gravity.START : Gravity.END;
        }
    }

    //向db中添加已读信息
    private void markAdRead() {
        // Adds the picked entry's code to the read list once and saves the whole list as JSON
        // under adUnitId; a code already in the list skips the save.
        if (null != currentEntity) {
            List<String> readed = currentEntity.getReadedList();
            boolean hasRead = false;
            if (null != readed) {
                hasRead = readed.contains(currentContent.getCode());
            } else {
                readed = new ArrayList<>();
            }
            if (!hasRead) {
                readed.add(currentContent.getCode());
                adsDb.saveReadedList(String.valueOf(adUnitId), JsonUtils.toJson(readed));
            }
        }
    }

    //设置靠左渲染，靠右渲染
    public void setAlign(AlignDir align) {
        // Read only in setAdEdge when an image arrives; null leaves the container's gravity as
        // laid out, Left maps to START and Right to END.
        this.align = align;
    }

    /**
     * Distance in dp; zero or a negative value leaves the container's top margin as laid out.
     */
    public void setBottomMarginParentTop(int marginDp) {
        this.bottomMarginParentTop = marginDp;
    }

    /**
     * Read only when callbacks fire, so it can be set at any time before the image result arrives.
     */
    public void setSuspendAdInListener(SuspendAdsListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Closing hides the whole view and records the entry's code as read, so a later preReadAds
        // skips it; a click on the image reaches the listener only when content was picked.
        if (v.getId() == R.id.id_suspend_close) {
            //点击关闭
            setVisibility(GONE);
            markAdRead();
        } else if (v.getId() == R.id.id_suspend_img) {
            //点击广告
            if (null != currentContent) {
                if (null != listener) {
                    listener.onAdClicked(this, currentContent);
                }
            }
        }
        // Runs after both branches, so every click on either child is tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void loadAds() {
        // The tracker mark chooses the source: a marked id reads stored rows at once, and any
        // other id starts a request whose success marks the id and reads the same rows. A marked
        // id with no stored rows does nothing.
        if (AdShownTracker.getInstance().isShown(adUnitId)) {
            //已缓存
            List<AdsDbEntity> results = adsDb.queryAds(adUnitId);
            if (results.size() > 0) {
                //正式广告已缓存
                adsList.clear();
                adsList.addAll(results);
                preReadAds();
            }
        } else {
            // Each call builds a new AdRequester, and the outcome arrives later through
            // requestCallback.
            new AdRequester().requestAd(context, adUnitId, requestCallback);
        }
    }

    /**
     * Horizontal side for the container, applied as its gravity in setAdEdge.
     */
    public enum AlignDir {
        Left,
        Right
    }
}
