/*
 * A ScrollView that holds one OnScrollListener, which each setOnScrollListener call replaces. The
 * three constructors only pass their arguments on to ScrollView.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IntelliModuleScrollView extends ScrollView {

    private OnScrollListener onScrollListener;


    public  IntelliModuleScrollView(Context context) {
        super(context);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {

        /**
         * Receives a vertical scroll position.
         */
        void onScroll(int scrollY);
    }

    private int lastScrollY;




}
