/*
 * A ViewPager whose swipe paging can be turned off, and it starts turned off. While off, both
 * touch hooks return false. The pager then neither takes gestures from its pages nor consumes
 * touches itself, and leaves them to its children and parents.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean mNoScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否需要滚动。
     * @param noScroll true表示不可滚动
     */
    public void setNoScroll(boolean noScroll) {
        // Passing false restores the standard ViewPager touch handling.
        this.mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mNoScroll) {
            return false;//不拦截，交给子控件处理
        } else {
            return super.onInterceptTouchEvent(ev);//自己处理滑动
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //不消耗滑动事件，传递给父控件消
        if (mNoScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

}
