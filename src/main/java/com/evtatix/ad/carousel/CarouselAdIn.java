/*
 * Shows one ad unit's images as a rotating carousel and reports results to a CarouselAdListener.
 * loadAds takes one of two paths. If AdShownTracker says this unit was already fetched, it reads
 * the stored rows from AdsDbHelper; otherwise it sends an AdRequester request, and requestCallback
 * queries the same table on success. Both paths fill adList and call showAds, which passes the
 * first row's image URLs to setImageData together with a CycleItemListener. adUnitId keys both the
 * tracker check and the query, so setAdUnitId has to run before loadAds; until then it is 0.
 */
package com.evtatix.ad.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.AdRequester;
import com.evtatix.ad.AdCallback;
import com.evtatix.ad.AdShownTracker;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdIn extends ImageCycleView {
	static final String TAG = CarouselAdIn.class.getSimpleName();
	private AdsDbHelper adsDb;
	private int adUnitId;
	int screenWidth;
	/**
	 * Rows read for adUnitId; showAds only ever uses the first one.
	 */
	private List<AdsDbEntity> adList = new ArrayList<>();
	private ArrayList<String> imageUrls = new ArrayList<>();
	/**
	 * Every info entry of the first row in order, including entries without images;
	 * CycleItemListener reads it by tapped position.
	 */
	List<AdsSdkContent> adContents = new ArrayList<AdsSdkContent>();
	/**
	 * Read directly by CycleItemListener; it may be null, and every call site checks it first.
	 */
	CarouselAdListener listener;

	// 广告请求结果回调
	private AdCallback requestCallback = new AdCallback() {

		@Override
		public void onResult(int result) {
			AdLog.log(TAG, "onReqResult:"+result);
			// RESULT_SUCCESS is 1; any other code is reported as REQUEST_FAILED.
			if (result == Constants.RESULT_SUCCESS) {
				List<AdsDbEntity> list = adsDb.queryAds(adUnitId);
				if (list != null && list.size() > 0) {
					// Marked only once rows are stored, so an empty answer is requested again.
					AdShownTracker.getInstance().markShown(adUnitId);
					adList.clear();
					adList.addAll(list);
					showAds();
					if (listener != null)
						listener.onAdsLoaded(CarouselAdIn.this);
				} else if (listener!=null){
					// A successful request that leaves no stored rows, or a null query result,
					// counts as NO_AD.
					listener.onAdFailed(CarouselAdIn.this, AdErrorCode.NO_AD);
				}
			} else {
				if (listener!=null)
					listener.onAdFailed(CarouselAdIn.this, AdErrorCode.REQUEST_FAILED);
			}
		}
	};

	/**
	 * Goes through the two-argument constructor, which sets adsDb and screenWidth. loadAds
	 * and the height adjustment both use them.
	 */
	public CarouselAdIn(Context context) {
		this(context, null);
	}

	private void showAds() {
		if (adList.size() > 0) {
			AdsDbEntity ads = adList.get(0);
			if (ads.getAdsContent()!=null) {
				List<AdsSdkContent> infoList = ads.getAdsContent()
						.getInfo();
				if (infoList != null && infoList.size() > 0) {
					adContents.clear();
					imageUrls.clear();
					adContents.addAll(infoList);
					for (AdsSdkContent adInfo : infoList) {
						// Each entry contributes at most its first URL, and an entry with an empty
						// list contributes none: three entries, one without images, yield two
						// URLs.
						if (adInfo.getImgUrls().size()>0)
							imageUrls.add(adInfo.getImgUrls().get(0));
					}
				}
			}
			if (imageUrls.size() > 0) {
				AdLog.log(TAG, "广告图片列表：" + imageUrls);
				setImageData(imageUrls, cycleListener);
			} else if(listener!=null){
				listener.onAdFailed(this, AdErrorCode.NO_AD);
			}
		}
	}

	public void loadAds() {
		if (AdShownTracker.getInstance().isShown(adUnitId)) {
			// 这次启动App已经获取过广告，就不再重复获取了，直接读取数据，并展示广告
			AdLog.log(TAG, "本次启动App，取到了广告");
			List<AdsDbEntity> list = adsDb.queryAds(adUnitId);
			// Empty stored rows end the call with no callback; onAdsLoaded is raised only from
			// requestCallback.
			if (list.size() > 0) {
				adList.clear();
				adList.addAll(list);
				// 展示广告
				showAds();
			}
		} else {
			// 这次启动App，没有获取过广告，就主动请求服务，获取广告并展示
			AdLog.log(TAG, "本次启动App，未取到广告，请求广告");
			AdRequester requester = new AdRequester();
			// The outcome arrives later through requestCallback; context is the field inherited
			// from ImageCycleView.
			requester.requestAd(context, adUnitId, requestCallback);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when showAds uses
	 * it.
	 */
	private ImageCycleView.ImageCycleListener cycleListener = new CycleItemListener(this);

	public void setAdUnitId(int adUnitId) {
		this.adUnitId = adUnitId;
	}

	public CarouselAdIn(Context context, AttributeSet attrs) {
		super(context, attrs);
		adsDb=new AdsDbHelper(this.context, Constants.DB_PATH_FORMAT);
		// Captured once; CycleItemListener reads it when the first image loads to scale the
		// carousel height.
		screenWidth=DeviceUtils.getDisplayMetrics(this.context).widthPixels;
	}

	public void setCarouselAdInListener(CarouselAdListener listener) {
		this.listener=listener;
	}
}
