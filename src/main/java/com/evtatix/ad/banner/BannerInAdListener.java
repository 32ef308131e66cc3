package com.evtatix.ad.banner;

import com.evtatix.ad.AdErrorCode;

/**
 * Callbacks for one banner ad view. Every method receives the view that raised the event, so one
 * listener can serve several banners.
 */
public interface BannerInAdListener {
	/**
	 * 广告完成预加载
	 * 
	 * @param bannerInAdView
	 */
	public void onAdReady(BannerInAdView bannerInAdView);

	/**
	 * 广告弹出展示
	 * 
	 * @param bannerInAdView
	 */
	public void onAdShown(BannerInAdView bannerInAdView);

	/**
	 * 广告弹条点击
	 * 
	 * @param bannerInAdView
	 */
	public void onAdClicked(BannerInAdView bannerInAdView);

	/**
	 * 广告关闭
	 * 
	 * @param bannerInAdView
	 */
	public void onAdClosed(BannerInAdView bannerInAdView);

	/**
	 * 加载广告失败
	 * 
	 * @param bannerInAdView
	 * @param errorCode
	 */
	public void onAdFailed(BannerInAdView bannerInAdView, AdErrorCode errorCode);

	/**
	 * 广告页打开
	 * 
	 * @param bannerInAdView
	 * @param url
	 */
	public void onAdUrlOpen(BannerInAdView bannerInAdView, String url);
}
