/*
 * SwipeRefreshLayout subclass adding nothing of its own. The two constructors let it be created in
 * code or inflated from a layout, and all refresh behaviour stays with the parent.
 */
package cc.speedin.tv.major2.view.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新容器: androidx SwipeRefreshLayout does the pulling, the indicator and its colours
 * (setColorSchemeResources, setOnRefreshListener, setRefreshing).
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
