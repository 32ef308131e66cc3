/*
 * RecyclerView subclass that adds no behaviour. Its three constructors pass through so the view
 * can be built in code or inflated from XML, with or without a default style attribute.
 */
package cc.speedin.tv.major2.view.recycleView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used in the TV layouts; the rows themselves take focus and draw its highlight.
 */
public class TvRecyclerView extends RecyclerView {

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
