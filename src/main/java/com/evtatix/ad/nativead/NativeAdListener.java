/*
 * Callback contract through which NativeAdLoader reports results: onAdsLoaded receives the
 * unwrapped ad contents after a load, and onError receives LOAD_FAILED with a null loader when a
 * request fails.
 */
package com.evtatix.ad.nativead;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.entity.AdsIn;

import java.util.List;

public interface NativeAdListener {

    void onError(NativeAdLoader ad, AdErrorCode errorCode);

    void onAdClosed(NativeAdLoader ad);

    void onAdsLoaded(List<AdsIn> ads);

    void onLoadError(final String innerErrorCode, final String errorMsg);

    void onCustomRender(NativeAdLoader ad);

    void onMultipleAdsShown(NativeAdLoader ad);

    void onShowNotAllowed(NativeAdLoader ad, int errorCode);
}
