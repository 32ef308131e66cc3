/*
 * Loads native ads for a list of ad position ids, either from rows already stored in the local
 * database or by asking AdRequester to fetch them. Both paths end in dispatchAds, which unwraps
 * each stored entity into its AdsIn content and hands the list to the listener; a failed request
 * ends in onError instead. cachedAds and loaded are filled by whichever path succeeds and back
 * getAds, so getAds returns an empty list until one load has finished. The listener and adIds
 * should be set before loadAds, because the request callback reads both when it completes.
 */
package com.evtatix.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.AdRequester;
import com.evtatix.ad.AdCallback;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.interstitial.InterstitialAdManager;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    private static final String TAG = NativeAdLoader.class.getSimpleName();
    private final Context context;
    private List<AdsDbEntity> cachedAds = new ArrayList<>(); //已缓存的广告
    private NativeAdListener listener;
    /**
     * Set true by either load path or by a handler message with arg1 1; only the handler ever sets
     * it back to false.
     */
    private boolean loaded;
    /**
     * Position ids sent with each request and used for every database query; it stays empty for a
     * loader built without ids until setAdIds fills it.
     */
    private List<Integer> adIds = new ArrayList<>();
    private AdsDbHelper adsDb;
    private InterstitialAdManager.Listener interstitialListener;
    /**
     * One callback is shared by every request this loader starts; on completion it rereads the
     * database for adIds rather than reading a response body.
     */
    private AdCallback requestCallback = new AdCallback() {
        @Override
        public void onResult(int resultCode) {
            AdLog.log(TAG, "onReqResult:" + resultCode);
            // Only resultCode 1 counts as success. Any other code, or a success that finds no
            // stored rows for adIds, ends in onError with LOAD_FAILED and a null loader.
            if (resultCode == Constants.RESULT_SUCCESS) {
                //请求成功
                List<AdsDbEntity> results = adsDb.queryByPositions(adIds);
                if (null != results && results.size()>0){
                    // Replaces the cache, as the stored-ads path in loadAds does.
                    cachedAds.clear();
                    cachedAds.addAll(results);
                    loaded = true;
                    //分发广告
                    dispatchAds(results);
                    return;
                }
            }
            if (null != listener) {
                //分发 Error
                listener.onError(null, AdErrorCode.LOAD_FAILED);
            }
        }

    };
    /**
     * Messages with what 4097 set loaded from arg1: 1 sets it and calls
     * interstitialListener.onLoaded, 0 clears it and calls onError with nulls; any other what or
     * arg1 is consumed with no change.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4097) {
                int result = msg.arg1;
                if (result == 1) {
                    loaded = true;
                    if (null != interstitialListener){
                        interstitialListener.onLoaded();
                    }
                } else if (result == 0) {
                    loaded = false;
                    if (null != interstitialListener){
                        interstitialListener.onError(null, null);
                    }
                }
            }
            return true;
        }
    });

    /**
     * Leaves adIds empty, so loadAds(false) returns at once and hasCachedAds returns false until
     * setAdIds supplies ids.
     */
    public NativeAdLoader(@NonNull Context context) {
        this.context = context;
        adsDb = new AdsDbHelper(context, Constants.DB_PATH_FORMAT);
    }

    public NativeAdLoader(@NonNull Context context, @NonNull List<Integer> adIds) {
        this.context = context;
        adsDb = new AdsDbHelper(context, Constants.DB_PATH_FORMAT);
        // An empty list leaves adIds empty; the ids are added into the loader's own list, so later
        // changes to the caller's list do not reach it.
        if (adIds.size() > 0) {
            this.adIds.addAll(adIds);
        }
    }

    /**
     * Null rows are skipped, so the listener may get fewer ads than there are rows; with no
     * listener set, no list is built at all.
     */
    private void dispatchAds(List<AdsDbEntity> results) {
        if (null != listener) {
            List<AdsIn> ads = new ArrayList<>();
            for (AdsDbEntity ad : results) {
                if (null != ad) {
                    ads.add(ad.getAdsContent());
                }
            }
            //给app传递广告
            listener.onAdsLoaded(ads);
        }
    }

    /**
     * Builds a new list on each call from cachedAds; before any successful load, or if cachedAds
     * is empty, it returns an empty list.
     */
    public List<AdsIn> getAds() {
        if (cachedAds.size() > 0 && isLoaded()) {//允许展示
            List<AdsIn> ads = new ArrayList<>();
            for (AdsDbEntity ad : cachedAds) {
                if (null != ad) {
                    ads.add(ad.getAdsContent());
                }
            }
            return ads;
        }
        return new ArrayList<>();
    }

    /**
     * Queries the database on each call rather than reading cachedAds, so it sees rows stored by
     * any earlier request; with no adIds it returns false without a query.
     */
    public boolean hasCachedAds() {
        if (adIds.size() <= 0) {
            return false;
        }
        List<AdsDbEntity> result = adsDb.queryByPositions(adIds);
        return result.size() > 0;
    }

    // 判断库里面是否有广告，如果有则直接加载
    public void loadAds(Boolean isRealTime) {
        // isRealTime must not be null, because it is unboxed here. true always goes to the network,
        // even with empty adIds; false prefers stored ads.
        if (isRealTime) {
            AdLog.log(TAG, "==============ad========FZL==========请求新的广告 2==================");
            // Each call builds a new AdRequester; the result arrives later through
            // requestCallback.
            new AdRequester().requestAds(context, adIds, requestCallback);
            return;
        }
        if (adIds.size() <= 0) {
            return;
        }
        // Stored rows win over the network: when any exist they replace cachedAds and are
        // dispatched before loadAds returns.
        List<AdsDbEntity> adDbList = adsDb.queryByPositions(adIds);
        if (adDbList.size() > 0) {//已请求过广告
            cachedAds.clear();
            cachedAds.addAll(adDbList);
            loaded = true;
            dispatchAds(cachedAds);
        } else {
            AdLog.log(TAG, "==============ad========FZL==========没有旧的请求新的 3==================");
            // Nothing is stored for these ids yet, so a request is made and the outcome comes back
            // through requestCallback.
            new AdRequester().requestAds(context, adIds, requestCallback);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Forces a network load that skips any stored rows.
     */
    public void requestAds() {
        loadAds(true);
    }

    /**
     * Null or empty input is ignored and the previous ids are kept; otherwise the old ids are
     * replaced, not merged.
     */
    public void setAdIds(List<Integer> adUnitIds) {
        if (adUnitIds != null && adUnitIds.size() > 0) {
            this.adIds.clear();
            this.adIds.addAll(adUnitIds);
        }
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
