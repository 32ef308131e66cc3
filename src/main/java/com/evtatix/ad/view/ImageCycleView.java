/*
 * Shows a list of image URLs as a looping, auto-advancing carousel with a row of dot indicators.
 * setImageData builds one dot per URL and installs an ImagePagerAdapter that reports an almost
 * unbounded page count and maps each page back to a URL by modulo. It then starts a timer. Three
 * seconds later autoScrollTask bumps currentPosition and posts to switchHandler, which moves the
 * pager; PageChangeListener then syncs currentPosition and the dots, and it re-arms the timer when
 * the pager goes idle. Touching the pager stops the timer until the finger lifts. Image loading
 * and clicks are left to the caller's ImageCycleListener.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.evtatix.ad.R;
import com.evtatix.ad.common.AdLog;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	protected Context context;
	private static String TAG = "ImageCycleView";
	/**
	 * 图片轮播视图
	 */
	private NoScrollViewPager viewPager;
	
	/**
	 * 滚动图片视图适配器
	 */
	private ImagePagerAdapter adapter;
	/**
	 * 图片轮播指示器控件
	 */
	private ViewGroup indicatorGroup;
	
	/**
	 * 滚动图片指示器-当前视图
	 */
	private ImageView currentIndicator = null;
	
	/**
	 * 滚动图片指示器-视图列表
	 */
	private ImageView[] indicators = null;
	
	/**
	 * 图片滚动当前图片下标
	 */
	private int currentPosition = 0;

	/**
	 * When false, the dots stay hidden even for several images; it is read only in setImageData,
	 * so set it before that call.
	 */
	private boolean useIndicator = true;

	/**
	 * Applied only to page views created new in instantiateItem; recycled views keep the mode they
	 * were created with.
	 */
	private int picScaleType = SCALE_TYPE_FIT_XY;

	/** FitXY*/
	public final static int SCALE_TYPE_FIT_XY = 0x101;

	/** FitCenter*/
	public final static int SCALE_TYPE_FIT_CENTER = 0x102;
	
	//viewPager自动切换任务
	private Handler autoScrollHandler = new Handler();
	/**
	 * Posted once per startAutoScroll and never re-posts itself; the next run is scheduled when
	 * the page change settles to idle and the listener calls startAutoScroll again.
	 */
	private Runnable autoScrollTask = new Runnable() {
		
		public void run() {
			// indicators stays null until setImageData runs, so the timer does nothing before
			// there is data.
			if (indicators != null) {
				currentPosition++;
				switchHandler.sendEmptyMessage(currentPosition);
			}
		}
	};
	
	//viewPager切换
	private Handler switchHandler = new Handler(new Handler.Callback() {

         public boolean handleMessage(Message msg) {
        	 // Reads the currentPosition field rather than the message's what value.
        	 viewPager.setCurrentItem(currentPosition);
             return false;
         }
     });
	
	 /**
     * 当前是否已选中封面图片
     */
    private boolean isFirstSelected;

    /**
     * 封面图片
     */
    private String firstImageUrl;

	/**
	 * 刷新图片，展示图片.
	 *
	 * @param imageUrlList   图片url地址    
	 * @param imageCycleListener 回调接口
	 */
	public void setImageData(ArrayList<String> imageUrlList,ImageCycleListener imageCycleListener) {

		// Old dots are cleared first because this method may be called again with new data.
		indicatorGroup.removeAllViews();
		if (useIndicator) {
			if (imageUrlList.size()<=1) {
				indicatorGroup.setVisibility(View.GONE);
			}else {
				indicatorGroup.setVisibility(View.VISIBLE);
			}
		} else {
			indicatorGroup.setVisibility(View.GONE);
		}
		
		int size = imageUrlList.size();
		
		// One entry per URL is made even when the group is hidden, because startAutoScroll and
		// onPageSelected depend on its length.
		indicators = new ImageView[size];
		// 初始化图片滚动指示点 
		for (int i = 0; i < size; i++) {
			// 指示器布局
			currentIndicator = new ImageView(context);
			LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currentIndicator.setLayoutParams(linearParams);
			currentIndicator.setPadding(0, 0, 3, 0);
			indicators[i] = currentIndicator;
			// 焦点指示点
			if (i == 0) {
				// The first dot starts highlighted to match the pager's first page.
				indicators[i].setImageBitmap(loadDotBitmap(R.drawable.dot_white));
				
			} else {
				indicators[i].setImageBitmap(loadDotBitmap(R.drawable.dot_black));
			}
			// 添加指示器到布局中
                try {
					indicatorGroup.addView(indicators[i]);
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
            
		}
		
		// Swiping is enabled only when there is more than one image.
		viewPager.setNoScroll(imageUrlList.size()>1?false:true);
		if(imageUrlList.size()>0){
			firstImageUrl=imageUrlList.get(0);
		}

		// 视图Adaper
		adapter = new ImagePagerAdapter(context, imageUrlList,imageCycleListener);
		viewPager.setAdapter(adapter);

		//如果是多张，则开始自动轮播
			 AdLog.log(TAG,"imge size:"+imageUrlList.size());
			// startAutoScroll itself skips the timer for zero or one image.
			startAutoScroll();
	}
	
	/**
	 * 开启轮播.
	 *
	 */
	public void startAutoScroll() {
		// Removing any pending run first keeps at most one task queued, so repeated calls do not
		// speed up the rotation.
		stopAutoScroll();
		//如果只有一张图，不用加入轮播
		if (indicators != null && indicators.length > 1) {
			autoScrollHandler.postDelayed(autoScrollTask, 3000);
		}
	}
	
	/**
	 * 停止轮播.
	 *
	 */
	public void stopAutoScroll() {
		autoScrollHandler.removeCallbacks(autoScrollTask);
	}
	
	/**
	 * 构造函数.
	 *
	 * @param context 对应上下文
	 */
	public ImageCycleView(Context context) {
		this(context, null);

	}

	/**
	 * Decodes the drawable and returns a filtered copy at half its width and height; it runs for
	 * every dot on each page change.
	 */
	private Bitmap loadDotBitmap(int resid) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * 构造函数.
	 *
	 * @param context 对应上下文
	 * @param attrs 对应属性
	 */
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		viewPager = findViewById(R.id.ad_view_pager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnTouchListener(new OnTouchListener() {
			
             public boolean onTouch(View v, MotionEvent event) {
                 // Any action other than ACTION_UP, a cancel included, pauses the carousel;
                 // returning false leaves the event to the pager for swiping.
                 if (event.getAction()!=MotionEvent.ACTION_UP) {//如果手指按下或者滑动，则停止滚动
                     stopAutoScroll();
                 } else {
                	 startAutoScroll();
                 }
                 return false;
             }
         });
		indicatorGroup = findViewById(R.id.viewGroup);
	}
	
	/**
	 * 轮播图片状态监听.
	 *
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}


		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// Idle follows both a user swipe and an automatic move, so the next automatic step
				// is scheduled here.
				startAutoScroll();
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:

				break;
			}
		}


		@Override
		public void onPageSelected(int position) {
			// Positions keep growing because the adapter count is Integer.MAX_VALUE, and modulo
			// maps them to a dot: page 7 with 3 images lights dot 1.
			currentPosition = position;

			indicators[currentPosition % indicators.length].setImageBitmap(loadDotBitmap(R.drawable.dot_white));
			for (int i = 0; i < indicators.length; i++) {
				if ((currentPosition % indicators.length) != i) {
					indicators[i].setImageBitmap(loadDotBitmap(R.drawable.dot_black));
				}
			}
		}
	}
	
	/**
	 * 滚动图片视图适配器.
	 *
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> urls = new ArrayList<String>();
		private Context context;
		private ArrayList<ImageView> recycledViews;
		private ImageCycleListener listener;

		public ImagePagerAdapter(Context context, ArrayList<String> fileList,ImageCycleListener imageCycleListener) {
			this.context = context;
			this.urls = fileList;
			this.listener=imageCycleListener;
			recycledViews = new ArrayList<ImageView>();
		}


		@Override
		public int getCount() {
			// A huge count lets the pager keep moving forward; an empty list gives no pages.
			return urls.isEmpty() ? 0 : Integer.MAX_VALUE;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			// Removed pages are kept here, and instantiateItem takes them back before building new
			// ones.
			recycledViews.add(view);
		}


		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Example: with 3 URLs, page 5 maps to index 2; the same index is passed to
			// onItemClick.
			final int raw_position = position % urls.size();//当前处于第几个轮播
			String url = urls.get(raw_position);
			ImageView imageView;

			if (recycledViews.isEmpty()) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));

				if (picScaleType == SCALE_TYPE_FIT_XY) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else if (picScaleType == SCALE_TYPE_FIT_CENTER) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

			} else  {
				imageView = recycledViews.remove(0);
			}
			// A reused view may still show an older image, so the placeholder is set before the
			// load starts.
			imageView.setImageResource(R.drawable.ad_img_default_module);

			// The listener is set again on every bind so the reported index matches the page now
			// showing.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					listener.onItemClick(raw_position, v);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			try {
				container.addView(imageView);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}

			//加载数据
			if(null != firstImageUrl && null != url){
				// Tells the loader whether this page shows the first URL; any page whose URL
				// equals the first one counts as well.
				isFirstSelected = firstImageUrl.equals(url);
			}
			listener.loadImage(url,imageView,isFirstSelected);

			return imageView;
		}

	}

	/**
	 * 暂停轮播
	 */
    public void pauseAutoScroll() {
    	stopAutoScroll();
	}

	/**
	 * 恢复轮播
	 */
	public void resumeAutoScroll() {
    	startAutoScroll();
	}

	/**
	 * 加载图片及点击图片的回调
	 */
	public interface ImageCycleListener {

        /**
         * 加载图片资源
		 */
		void loadImage(String imageURL, ImageView imageView, boolean isFirstSelected);

        /**
		 * 单击图片事件
		 */
		void onItemClick(int position, View imageView);
	}

	/**
	 * 设置是否使用指示器
	 */
	public void setIsUseIndicator(boolean use) {
		this.useIndicator = use;
	}

	/**
	 * 图片放大模式
	 */
	public void setPicScaleType(int picScaleType) {
		this.picScaleType = picScaleType;
	}

}
