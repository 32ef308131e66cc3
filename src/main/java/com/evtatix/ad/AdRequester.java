/*
 * Fetches ad data for a list of positions. A worker thread posts device and user fields to the
 * detail endpoint and turns the response into a message code. A Handler on the caller's thread
 * then stores the ads for the requested positions and reports the code to the AdCallback.
 */
package com.evtatix.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evtatix.ad.common.ApiRequest;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.AdPreferences;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.common.ThreadUtil;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequester {

    private static final String tag = AdRequester.class.getSimpleName();

    private static final String adDetailPath = "v4/ad/adDetail.do";

    /**
     * Builds one AdsDbEntity per returned ad whose position was part of this request, and writes
     * to the database only when at least one remains.
     */
    private void saveAds(Context context, List<Integer> adPositions, List<AdsIn> adsInList) {
        //1. 保存
        List<AdsDbEntity> list = new ArrayList<>();
        if (adsInList != null && adsInList.size() > 0) {
            for (AdsIn ads : adsInList) {
                //只处理本次请求的广告
                if (!adPositions.contains(ads.getPosition())) {
                    continue;
                }
                AdsDbEntity entity = new AdsDbEntity();
                entity.setPositon(ads.getPosition());
                entity.setAdsContent(ads);
                list.add(entity);
            }
        }
        if (list.size() > 0) {
            new AdsDbHelper(context, Constants.DB_PATH_FORMAT).saveEntities(list);
        }
    }

    public void requestAd(final Context context, @NonNull Integer adUnitId, AdCallback listener) {
        List<Integer> list = new ArrayList<>();
        list.add(adUnitId);
        requestAds(context, list, listener);
    }

    public void requestAds(final Context context, final List<Integer> adPositions, final AdCallback callback) {
        // The Handler binds to the calling thread's Looper, so requestAds must run on a thread
        // that has one; handleMessage, saveAds and the callback all run there.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AdLog.log(tag, "==============ad========FZL============================");
                AdLog.log(tag, "what:" + msg.what + ",obj:" + msg.obj);
                // Without a callback the message is consumed and even a successful result is not
                // saved.
                if (callback == null) {
                    return true;
                }
                switch (msg.what) {
                    case Constants.RESULT_SUCCESS:
                        saveAds(context, adPositions, (List<AdsIn>) msg.obj);
                        callback.onResult(Constants.RESULT_SUCCESS);
                        break;
                    case 4097:
                        callback.onResult(4097);
                        break;
                    case 4098:
                        callback.onResult(4098);
                        break;
                    // Any other code, such as a server status other than 1, is passed on
                    // unchanged; the two explicit cases above behave the same way.
                    default:
                        callback.onResult(msg.what);
                        break;
                }
                return true;
            }
        });

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because ApiRequest.request returns the parsed response
                // directly to this code.
                Map<String, Object> data = new HashMap<String, Object>(2);
                data.put("edition", AdPreferences.getInstance(context).getString(context, Constants.KEY_EDITION, ""));
                data.put("os", Constants.PLATFORM);
                data.put("idfa", ""); // IOS系统的设备唯一ID
                data.put("mac", DeviceUtils.getMacAddress(context)); // 设备
                data.put("position", adPositions);
                data.put("time", DeviceUtils.getCurrentTimestamp());

                // Whatever setUserId last stored on the shared tracker, or 0 if it was never
                // called.
                long userId = AdShownTracker.getInstance().getUserId();
                data.put("userId", userId);

                String baseUrl = AdManager.getBaseUrl();
                // With no base URL nothing is sent and no message is posted, so the callback never
                // fires.
                if (baseUrl != null && baseUrl.length() > 0) {
                    ApiRequest request = new ApiRequest();
                    // The base URL is joined to the path with no separator, so it must end with
                    // its own slash.
                    String url = baseUrl + adDetailPath;
                    AdsServiceData ad = request.request(context, url, data, AdsServiceData.class);

                    Message message = handler.obtainMessage();
                    // Status 1 with a non-empty ad list gives RESULT_SUCCESS carrying that list,
                    // status 1 without ads gives 4098, any other status becomes the code itself,
                    // and a null response gives 4097.
                    if (ad != null) {
                        if (ad.getStatus() == 1) {
                            if (ad.getFields() != null && ad.getFields().getAd() != null && ad.getFields().getAd().size() > 0) {
                                message.what = Constants.RESULT_SUCCESS;
                                message.obj = ad.getFields().getAd();
                            } else {
                                //"没有广告了"
                                message.what = 4098;
                            }
                        } else {
                            message.what = ad.getStatus();
                        }
                    } else {
                        //"请求广告失败/数据解析错误"
                        message.what = 4097;
                    }
                    // Hands the code to the Handler's thread, where a success is saved before the
                    // callback runs.
                    handler.sendMessage(message);
                }
            }
        });
    }

}
