/*
 * A ListView whose bringChildToFront makes the chosen row view draw last, above its neighbours, by
 * handing both calls to ControlViewBringToFront instead of reordering children.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {

    private ControlViewBringToFront mControlViewBringToFront;

    public MyListView(Context context,AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        mControlViewBringToFront=new ControlViewBringToFront(this);
    }

    @Override
    public void bringChildToFront(View child) {
        // The stored index is the view's slot among the rows currently attached, not its adapter
        // position.
        mControlViewBringToFront.bringChildToFront(this,child);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return mControlViewBringToFront.getChildDrawingOrder(childCount,index);
    }
}
