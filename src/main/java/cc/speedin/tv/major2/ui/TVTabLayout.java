/*
 * Builds a horizontal row of focusable tabs and keeps three things in step: the selected index,
 * each tab's background and the ViewPager's page. Focus, click, page swipe and setFocusedTabView
 * all go through selectTab. It ignores repeats and out-of-range positions, repaints the old and
 * new tabs, moves the pager and can notify listeners. The style setters and setMode must be called
 * before addTab, because addTab reads them when the tab is added.
 */
package cc.speedin.tv.major2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs for the remote control. Focusing or clicking a tab selects it and shows its page
 * in the ViewPager given to setupWithViewPager; paging the ViewPager selects its tab. A tab shows
 * the focused background while it has focus, else the selected or the unselected one.
 */
public class TVTabLayout extends LinearLayout {
    /** setMode: the tabs share the row's width; any other mode keeps each tab's own size. */
    public static final int MODE_FIXED = 1;

    /**
     * Tabs are kept in the order added. A tab's index here is the position its listeners captured,
     * so tabs must not be reordered or removed.
     */
    private final List<TabView> tabs = new ArrayList<>();
    private final List<OnTabChangeListener> listeners = new ArrayList<>();
    private int tabsMargin;
    private int selectedBackground;
    private int unselectedBackground;
    private int focusedBackground;
    private int mode;
    /**
     * -1 means no tab is selected yet, so the first selectTab call has no old tab to repaint or
     * report as unselected.
     */
    private int selectedPosition = -1;
    private ViewPager viewPager;

    public TVTabLayout(Context context) {
        this(context, null);
    }

    public TVTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabsMargin(int margin) {
        this.tabsMargin = margin;
    }

    public void setTabSelectedBackground(int resId) {
        this.selectedBackground = resId;
    }

    public void setTabUnselectedBackground(int resId) {
        this.unselectedBackground = resId;
    }

    public void setTabFocusedBackground(int resId) {
        this.focusedBackground = resId;
    }

    /** Applies to the tabs added after it. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes feed back into selectTab; the pager is already on that position, so
                // selectTab skips setCurrentItem and no loop forms.
                selectTab(position, true);
            }
        });
    }

    public TabView newTab() {
        return new TabView(getContext());
    }

    public void addTab(TabView tab) {
        // The position is captured before the tab is added, so the third tab gets 2, and the
        // listeners below keep using it.
        final int position = tabs.size();
        tabs.add(tab);
        // Fixed mode gives every tab zero width with weight 1, so three tabs each take a third of
        // the row.
        LayoutParams params = mode == MODE_FIXED ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(tabsMargin, tabsMargin, tabsMargin, tabsMargin);
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving focus onto a tab selects it, so the D-pad alone switches pages; losing
                // focus only repaints.
                if (hasFocus) {
                    selectTab(position, true);
                }
                // Runs on both gain and loss of focus, because losing focus must swap the focused
                // background back to the selected or unselected one.
                refreshBackground(position);
            }
        });
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position, true);
            }
        });
        addView(tab, params);
        // Paints the new tab's first background, which is the unselected one unless the tab is
        // focused.
        refreshBackground(position);
    }

    public void addOnTabChangeListener(OnTabChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Selects the tab at position and gives it the focus, without telling the listeners.
     */
    public void setFocusedTabView(int position) {
        // position must be a valid index, since tabs.get below throws otherwise.
        selectTab(position, false);
        // requestFocus fires the focus listener, but selectTab then sees the same position and
        // returns, so listeners still hear nothing.
        tabs.get(position).requestFocus();
    }

    private void selectTab(int position, boolean notify) {
        // Returns early for the tab already selected, so repeated focus or clicks fire no
        // callbacks, and for positions outside the tab list.
        if (position == selectedPosition || position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // old is -1 before any selection, so there is then nothing to repaint.
        if (old >= 0) {
            refreshBackground(old);
        }
        refreshBackground(position);
        // Moves the pager only when it shows another page. That setCurrentItem fires
        // onPageSelected, which comes back here and stops at the same-position check.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        if (notify) {
            // Each listener hears unselected for the old tab before selected for the new one.
            for (OnTabChangeListener listener : listeners) {
                if (old >= 0) {
                    listener.onTabUnselected(tabs.get(old), old);
                }
                listener.onTabSelected(tabs.get(position), position);
            }
        }
    }

    private void refreshBackground(int position) {
        TabView tab = tabs.get(position);
        // Focus wins over selection: a focused tab shows focusedBackground even when it is also
        // selected.
        tab.setBackgroundResource(tab.hasFocus() ? focusedBackground
                : position == selectedPosition ? selectedBackground : unselectedBackground);
    }

    /**
     * One focusable tab showing the view given to setCustomView.
     */
    public static class TabView extends FrameLayout {

        public TabView(Context context) {
            super(context);
            // Focusable, so the remote's D-pad can land on the tab, and landing on it selects it.
            setFocusable(true);
        }

        /**
         * Replaces any earlier content with view and returns this tab, so a call such as
         * addTab(newTab().setCustomView(v)) can be chained.
         */
        public TabView setCustomView(View view) {
            removeAllViews();
            addView(view);
            return this;
        }
    }

    public interface OnTabChangeListener {
        void onTabSelected(TabView tab, int position);

        void onTabUnselected(TabView tab, int position);
    }
}
