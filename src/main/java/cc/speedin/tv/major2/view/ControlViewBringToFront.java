/*
 * Makes a ViewGroup draw one chosen child last, on top, without changing the child order. It does
 * this by swapping that child's drawing slot with the final slot. The host must enable custom
 * drawing order and forward both calls.
 */
package cc.speedin.tv.major2.view;

import android.view.View;
import android.view.ViewGroup;

public class ControlViewBringToFront {
    private int mFocusChildIndex = -1;

    public ControlViewBringToFront(){
    }



    public void bringChildToFront(ViewGroup viewGroup, View child) {
        mFocusChildIndex = viewGroup.indexOfChild(child);
        if (mFocusChildIndex != -1) {
            viewGroup.postInvalidate();
        }
    }


    /**
     * Example with 5 children and focus 1: slot 4 draws child 1, slot 1 draws child 4, and every
     * other slot draws its own child. An index of -1 means no swap.
     */
    public  int  getChildDrawingOrder(int childCount, int i) {
        if ((this.mFocusChildIndex != -1) && i == childCount - 1) {
            if (this.mFocusChildIndex > childCount - 1) {
                mFocusChildIndex = childCount - 1;
            }
            return this.mFocusChildIndex;
        } else if ((this.mFocusChildIndex != -1) && i == this.mFocusChildIndex) {
            return childCount - 1;
        } else {
            return childCount > i ? i : childCount - 1;
        }
    }

    public ControlViewBringToFront(ViewGroup viewGroup) {
        // Turns off clipping so children can draw beyond the parent's bounds and padding.
        viewGroup.setClipChildren(false);
        viewGroup.setClipToPadding(false);
    }
}
