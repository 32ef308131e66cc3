/*
 * A ViewPager whose swiping can be switched off. While noScroll is set, it neither intercepts nor
 * consumes touch events, so no drag turns the page, but setCurrentItem still moves it.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能滑动的广告轮询ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Starts true, so swiping stays off until setNoScroll(false) is called.
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    /**
     * 禁止滑动
     *
     * @param noScroll true 则禁止滑动，false 则可以滑动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * 重写onInterceptTouchEvent方法，当禁止滑动时直接返回false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    /**
     * 重写onTouchEvent方法，当禁止滑动时直接返回false
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }
}
