/*
 * GridLayoutManager subclass that only passes span count, orientation and reverse layout to the
 * parent. The two-argument form gives a vertical grid.
 */
package cc.speedin.tv.major2.view.recycleView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager for the TV app grids.
 */
public class TvGridLayoutManager extends GridLayoutManager {

    public TvGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public TvGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
