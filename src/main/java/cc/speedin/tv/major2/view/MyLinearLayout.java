/*
 * A LinearLayout whose bringChildToFront makes the chosen child draw last, on top, without
 * reordering children. It hands both calls to a ControlViewBringToFront.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    private ControlViewBringToFront mControlViewBringToFront;

    public MyLinearLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        // Without this, the framework never asks getChildDrawingOrder, and the swap has no effect.
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront=new ControlViewBringToFront(this);
    }

    @Override
    public void bringChildToFront(View child) {
        mControlViewBringToFront.bringChildToFront(this,child);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return mControlViewBringToFront.getChildDrawingOrder(childCount,index);
    }
}
