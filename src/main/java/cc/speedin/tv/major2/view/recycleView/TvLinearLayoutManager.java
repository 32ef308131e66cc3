/*
 * LinearLayoutManager subclass with only the context constructor, so it starts vertical and not
 * reversed until the caller changes it.
 */
package cc.speedin.tv.major2.view.recycleView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager for the TV lists; the caller sets the orientation.
 */
public class TvLinearLayoutManager extends LinearLayoutManager {

    public TvLinearLayoutManager(Context context) {
        super(context);
    }
}
