/*
 * Gives every RecyclerView item the same inset on all four sides, whatever its position in the
 * list.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves half the space on each side of every item, so neighbours end up one space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops the odd remainder: space 9 gives 4 per side, so neighbours end up
        // 8 apart and outer items keep 4 at the edges.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
