/*
 * Callbacks raised by CarouselAdIn: onAdsLoaded after freshly requested rows are shown, onAdFailed
 * with NO_AD or REQUEST_FAILED, and onAdContentClicked with the tapped entry.
 */
package com.evtatix.ad.carousel;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.entity.AdsSdkContent;

public interface CarouselAdListener {
	/**
	 * 加载广告内容成功，可以展示广告
	 */
	public void onAdsLoaded(CarouselAdIn ad);

	/**
	 * 轮播图广告展示了
	 */
	public void onAdsShown(CarouselAdIn ad);

	/**
	 * 某个广告内容被用户点击了
	 * 
	 * @param adsSdkContent
	 */
	public void onAdContentClicked(CarouselAdIn ad, AdsSdkContent adsSdkContent);

	/**
	 * 发生异常导致展示广告失败
	 */
	public void onAdFailed(CarouselAdIn ad, AdErrorCode errorCode);
}
