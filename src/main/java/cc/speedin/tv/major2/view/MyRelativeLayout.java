/*
 * A RelativeLayout whose bringChildToFront makes the chosen child draw last, on top, while
 * children keep their order. It delegates to ControlViewBringToFront.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    private ControlViewBringToFront mControlViewBringToFront;

    public MyRelativeLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        // Required, or getChildDrawingOrder below is never consulted.
        setChildrenDrawingOrderEnabled(true);
        // This constructor also turns off child and padding clipping on the layout.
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
