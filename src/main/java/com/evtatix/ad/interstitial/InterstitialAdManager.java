/*
 * Loads one interstitial ad for a single position and tells a Listener when it is ready to show or
 * why it failed. requestAds either reads cached entries through AdsDbHelper or asks AdRequester
 * for fresh ones, and on success reqCallback re-queries the database. Both paths end in
 * preloadAds, which picks a content from the first entry by weighted chance and hands its first
 * image URL to downloadImage. The download runs on a ThreadUtil worker and posts its outcome to
 * handler, which sets loaded and calls onLoaded or onError. show opens InterstitialInActivity only
 * once loaded is true, passing the chosen content, the entry's read list and the listener.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evtatix.ad.AdCallback;
import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.AdRequester;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.ThreadUtil;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告请求管理模块
 */
public class InterstitialAdManager {
    private static final String TAG = InterstitialAdManager.class.getSimpleName();

    private final Context context;
    private final int position;

    /**
     * Entries for adPositions as last read from the database; the list is replaced as a whole on
     * each load, and preloadAds only uses index 0.
     */
    private List<AdsDbEntity> cachedEntries = new ArrayList<>();
    /**
     * Holds the constructor's position when it is positive and otherwise stays empty, in which
     * case the cached path of requestAds returns without any callback.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * selectedContent and currentEntry are set by preloadAds and read by show, which relies on
     * them whenever loaded is true; this holds because loaded turns true only after a download
     * that preloadAds started.
     */
    private AdsSdkContent selectedContent;
    private AdsDbEntity currentEntry;
    private AdsDbHelper dbHelper;
    private boolean loaded;

    private Listener listener;

    public InterstitialAdManager(@NonNull Context context, @NonNull int position) {
        this.context = context;
        this.position = position;
        dbHelper = new AdsDbHelper(context, Constants.DB_PATH_FORMAT);
        if (position > 0) {
            adPositions.add(position);
        }
    }

    /**
     * Runs when AdRequester finishes. Success re-reads the database instead of using a payload, so
     * the fresh ads must already be stored by then. Codes 4098, 4097 and any other failure map to
     * NO_AD, NETWORK_ERROR and REQUEST_FAILED. With no listener set, the result is dropped
     * entirely.
     */
    private AdCallback reqCallback = new AdCallback() {
        @Override
        public void onResult(int resultCode) {
            AdLog.debug(TAG, "onReqResult:" + resultCode);
            if (listener != null) {
                if (Constants.RESULT_SUCCESS == resultCode) {
                    List<AdsDbEntity> tmpList = dbHelper.queryByPositions(adPositions);
                    if (tmpList != null && tmpList.size() > 0) {
                        // Replaces the list, as the cached path does; preloadAds reads only index 0.
                        cachedEntries.clear();
                        cachedEntries.addAll(tmpList);
                        preloadAds();
                    } else {
                        listener.onError(null, AdErrorCode.NO_AD);
                    }
                } else if (4098 == resultCode) {
                    listener.onError(null, AdErrorCode.NO_AD);
                } else if (4097 == resultCode) {
                    listener.onError(null, AdErrorCode.NETWORK_ERROR);
                } else {
                    listener.onError(null, AdErrorCode.REQUEST_FAILED);
                }
            }
        }
    };


    /**
     * Built without a Looper, so it binds to the thread that creates the manager, and download
     * results are handled there; arg1 1 means the file was fetched, 0 that it was not.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_DOWNLOAD_RESULT) {
                if (msg.arg1 == 1) {
                    loaded = true;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                } else {
                    if (msg.arg1 == 0) {
                        loaded = false;
                        if (listener != null) {
                            listener.onError(null, AdErrorCode.IMAGE_LOAD_FAILED);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * Picks what to show from the first cached entry. Only type 4 entries are handled, any other
     * type reports REQUEST_FAILED, and an empty cache reports NO_AD.
     */
    private void preloadAds() {
        AdLog.debug(TAG, "preReadAds");
        AdLog.debug(TAG, "adsList:" + cachedEntries);
        if (cachedEntries.size() > 0) {
            currentEntry = cachedEntries.get(0);
            AdsIn adsInfo = currentEntry.getAdsContent();
            List<String> readList = currentEntry.getReadedList();
            if (readList == null) {
                readList = new ArrayList<>();
            }
            AdLog.debug(TAG, "type:" + adsInfo.getType());
            if (adsInfo.getType() == 4) {
                // 匹配展示的sdk in插屏广告
                AdsSdkContent targetAdsInfo = null;
                List<AdsSdkContent> list = adsInfo.getInfo();
                if (list != null && list.size() > 0) {
                    int random = (int) (Math.random() * 99); // 累计概率不小于随机数时即为选中的广告
                    AdLog.debug(TAG, "断开VPN换量广告的随机数 === " + random);
                    // random lies in 0..98. Take chances A=30, B=50, C=20 with A already read: A
                    // is skipped and B raises chanceSum to 50, so random 40 picks B, while random
                    // 70 passes B and picks C at 70. If the unread chances never reach random,
                    // nothing is picked and NO_MATCHING_AD follows.
                    int chanceSum = 0;
                    for (int i = 0; i < list.size(); i++) {
                        // 跳过已显示过的广告
                        if (!readList.contains(list.get(i).getCode())) {
                            chanceSum = chanceSum + list.get(i).getChance();
                            if (random <= chanceSum) {
                                targetAdsInfo = list.get(i);
                                break;
                            }
                        }
                    }
                }
                AdLog.debug(TAG, "targetAdsInfo:" + targetAdsInfo);
                // A pick with no image URL counts as no pick; only the first URL is downloaded,
                // and the activity later shows that same first URL.
                if (targetAdsInfo != null && targetAdsInfo.getImgUrls() != null && targetAdsInfo.getImgUrls().size() > 0) {
                    selectedContent = targetAdsInfo;
                    AdLog.debug(TAG, "加载图片：" + targetAdsInfo.getImgUrls().get(0));
                    downloadImage(context, targetAdsInfo.getImgUrls().get(0));
                } else if (listener != null) {
                    listener.onError(null, AdErrorCode.NO_MATCHING_AD);
                }
            } else if (listener != null) {
                listener.onError(null, AdErrorCode.REQUEST_FAILED);
            }
        } else if (listener != null) {
            listener.onError(null, AdErrorCode.NO_AD);
        }
    }

    /**
     * 请求广告
     *
     * @param isRealTime 是否实时请求新的广告
     */
    public void requestAds(Boolean isRealTime) {
        // A real-time request goes straight to the network even when adPositions is empty; only
        // the cached path below needs a position.
        if (isRealTime) {
            AdLog.debug(TAG, "==============ad========FZL==========请求新的广告==================");
            new AdRequester().requestAds(context, adPositions, reqCallback);
            return;
        }

        if (adPositions.size() <= 0) {
            return;
        }

        // Cached entries are used if any exist; otherwise it falls back to a network request whose
        // outcome arrives through reqCallback.
        List<AdsDbEntity> tmpList = dbHelper.queryByPositions(adPositions);
        if (tmpList.size() > 0) {
            cachedEntries.clear();
            cachedEntries.addAll(tmpList);
            preloadAds();
        } else {
            AdLog.debug(TAG, "==============ad========FZL==========没有旧的请求新的==================");
            new AdRequester().requestAds(context, adPositions, reqCallback);
        }
    }

    /**
     * 显示广告
     */
    public void show(Activity activity) {
        AdLog.debug(TAG, "展示In插屏广告");
        // Does nothing until a download has succeeded. The read list is copied into an ArrayList
        // because start puts it into the Intent as a Serializable extra.
        if (activity != null && loaded) {
            List<String> readList = currentEntry.getReadedList();
            ArrayList<String> listData = new ArrayList<>();
            if (readList != null) {
                listData.addAll(readList);
            }
            InterstitialInActivity.start(activity, position, selectedContent, listData, listener);
        }
    }

    /**
     * 下载图片
     */
    private void downloadImage(final Context context, final String url) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // This local flag shadows the field; the field itself changes only in handler, on
                // the manager's thread.
                boolean loaded = false;
                try {
                    // get() blocks this worker thread until Glide has fetched the file or failed,
                    // and any exception counts as a failure.
                    File file = Glide.with(context)
                            .downloadOnly()
                            .load(url)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    loaded = file != null;
                } catch (Exception e) {
                    loaded = false;
                    e.printStackTrace();
                } finally {
                    // Sent from finally so that every download, whether it succeeds or fails,
                    // produces exactly one result message.
                    Message msg = handler.obtainMessage();
                    msg.what = WHAT_DOWNLOAD_RESULT;
                    if (loaded) {
                        AdLog.debug(TAG, "下载成功");
                        msg.arg1 = 1;
                    } else {
                        AdLog.debug(TAG, "下载失败");
                        msg.arg1 = 0;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private static final int WHAT_DOWNLOAD_RESULT = 4097;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 重新加载广告
     */
    public void reload() {
        // Always forces a network request and ignores cached entries.
        requestAds(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 广告回调
     */
    public interface Listener {
        public void onResult(InterstitialAdManager ad, int resultCode);

        public void onReady(InterstitialAdManager ad);

        public void onRecordRead(String adCode, String targetAdsInfoCode);

        public void onClose();

        public void onLoaded();

        public void onError(InterstitialAdManager ad, AdErrorCode errorCode);

        public void onClick(InterstitialAdManager ad, AdsSdkContent data);
    }
}
