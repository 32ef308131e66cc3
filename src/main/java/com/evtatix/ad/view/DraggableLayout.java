/*
 * Lets the user drag any child of this FrameLayout with a ViewDragHelper. On release, the child
 * settles inside the layout's bounds or docks at a screen edge. Touches reach the helper through
 * onInterceptTouchEvent and onTouchEvent; its callback lets the child move freely during the drag,
 * and onViewReleased computes the resting position that settleCapturedViewAt animates to, stepped
 * frame by frame from computeScroll. The ddirection and showPercent attributes are read once in
 * the constructor and choose the edge and how much of the child's width stays visible. Once a
 * release has stored a position other than (-1, -1), onLayout skips the normal layout so the child
 * stays where it was left.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtatix.ad.R;

/**
 *可拖动的布局，继承自FrameLayout，设置ddirection属性能够让布局停靠边缘，并设置showPercent属性能够露出一部分
 */
public class DraggableLayout extends FrameLayout {
    // 0：不停靠，1：停靠左边，2：停靠右边，3：停靠最近的左右边缘
    private int dragDirection = 0;
    /**
     * Fraction of the child's width left on screen when docked: 1 shows it whole, 0.5 hides half
     * of it past the edge.
     */
    private float showPercent = 1;
    /**
     * Display width in pixels, measured once in initDragHelper; docking positions are computed
     * against it, not against this layout's width.
     */
    private int screenWidth;

    private ViewDragHelper dragHelper;

    /**
     * Resting left and top of the last released child; both start at -1, and while both are -1
     * onLayout still runs the normal layout.
     */
    private int leftPos = -1;

    private int topPos = -1;

    public DraggableLayout(@NonNull Context context) {
        this(context, null);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes that are not set fall back to no docking and a fully visible child.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DraggableLayout);
        dragDirection = ta.getInt(R.styleable.DraggableLayout_ddirection, 0);
        showPercent = ta.getFloat(R.styleable.DraggableLayout_showPercent, 1f);
        ta.recycle();
        // The helper is built after dragDirection and showPercent are read; its callback reads
        // those fields again on every release.
        initDragHelper();
    }

    private void initDragHelper() {
        screenWidth = getScreenWidth(getContext());
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // The proposed position is returned unchanged, so the child follows the finger
                // anywhere, even outside the layout; bounds are applied only on release.
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A child as wide as the layout gives a range of 0 here.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int width = releasedChild.getWidth();
                int height = releasedChild.getHeight();

                int x = releasedChild.getLeft();
                int y = releasedChild.getTop();

                // Clamp the drop point into the layout: negative values become 0, then a child
                // past the right or bottom edge is pulled back until its far side meets that edge.
                // Example: a layout 1080 wide and a child 200 wide dropped at left 950 gives 1080
                // - 200 = 880.
                topPos = (y < 0 ? 0 : y);
                leftPos = (x >= 0 ? x : 0);

                if (topPos + height > getHeight()) {
                    topPos = getHeight() - height;
                }
                if (leftPos + width > getWidth()) {
                    leftPos = getWidth() - width;
                }

                // Docking replaces only the horizontal position; topPos keeps its clamped value.
                switch (dragDirection) {
                    case 2: // 停靠右边
                        // Example: screenWidth 1080, width 200, showPercent 0.5 gives 1080 - 100 =
                        // 980, so half the child sticks out past the right edge.
                        leftPos = screenWidth - (int) (width * showPercent);
                        break;
                    case 1: // 停靠左边
                        // With the same numbers, -(int)(200 * 0.5) = -100 hides the left half;
                        // showPercent 1 gives 0.
                        leftPos = -(int) (width * (1 - showPercent));

                        break;
                    case 3: // 停靠最近的左右边缘
                        // Starts docked left and switches to the right when the child's centre,
                        // taken from the unclamped drop position, lies past the middle of the
                        // screen. Example: x 600 and width 200 give a centre of 700, which is more
                        // than 540, so the child docks right.
                        leftPos = -(int) (width * (1 - showPercent));
                        int centerX = x + width / 2;
                        if (centerX > screenWidth / 2) {
                            leftPos = screenWidth - (int) (width * showPercent);
                        }
                        break;
                    default:
                        break;
                }
                // settleCapturedViewAt only starts the animation; invalidate leads to
                // computeScroll, which keeps stepping it.
                dragHelper.settleCapturedViewAt(leftPos, topPos);
                invalidate();
            }

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Every child can be captured, so a press on any child can start a drag.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a gesture becomes a drag and takes it away from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // True only when the touch lands on a child, so the gesture stays here for dragging;
        // touches on empty space are not consumed.
        return isTouchOnChild(event);
    }

    private boolean isTouchOnChild(MotionEvent event) {
        Rect touchRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getX and getY include translation, so the hit rectangle follows the child where it
            // is drawn.
            touchRect.set((int) child.getX(), (int) child.getY(), (int) child.getX() + child.getWidth(), (int) child.getY() + child.getHeight());

            if (touchRect.contains((int) event.getX(), (int) event.getY())) return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 如果返回true，动画还需要继续
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 拖动过后保持子视图当前位置，不再重新布局
        if (leftPos == -1 && topPos == -1) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
