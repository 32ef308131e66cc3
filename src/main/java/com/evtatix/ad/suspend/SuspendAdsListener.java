/*
 * Callbacks from SuspendAdsView: onAdLoaded when its image is ready, onError when it fails, and
 * onAdClicked with the picked content.
 */
package com.evtatix.ad.suspend;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.entity.AdsSdkContent;

public interface SuspendAdsListener {

    void onAdShown(SuspendAdsView ad);

    void onAdLoaded(SuspendAdsView ad);

    void onAdClicked(SuspendAdsView ad, AdsSdkContent content);

    void onError(SuspendAdsView ad, AdErrorCode errorCode);
}
