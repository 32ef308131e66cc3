/*
 * Process-wide singleton that remembers which ad positions have already received ads, along with
 * the current user id and two flags. A change of user id clears the remembered positions.
 */
package com.evtatix.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已经展示过的Position
 */
public class AdShownTracker {

    /**
     * Package-visible; markShown keeps each position in it at most once.
     */
    List<Integer> shownPositions = new ArrayList<>();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile AdShownTracker instance;
    private boolean requesting;
    private boolean forceRefresh;
    private long userId;

    private AdShownTracker() {
    }

    public static AdShownTracker getInstance() {
        if (instance == null) {
            synchronized (AdShownTracker.class) {
                if (instance == null) {
                    instance = new AdShownTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 标记某个广告位已经展示过广告
     *
     * @param position 广告位ID
     */
    public void markShown(int position) {
        if (!shownPositions.contains(position)) {
            shownPositions.add(position);
        }
    }

    /**
     * 筛选得到还没展示过的广告位ID集合
     *
     * @param adPosList 广告位
     * @return 筛选后的广告位
     */
    public List<Integer> filterUnshown(List<Integer> adPosList) {
        List<Integer> list = new ArrayList<>();
        if (adPosList != null) {
            for (Integer pos : adPosList) {
                if (!shownPositions.contains(pos)) {
                    list.add(pos);
                }
            }
        }
        return list;
    }

    /**
     * Returns true and forgets all shown positions only when the id actually changes; a first call
     * with 0 returns false because the field starts at 0.
     */
    public boolean setUserId(long userId) {
        if (this.userId != userId) {
            this.userId = userId;
            shownPositions.clear();
            return true;
        }
        return false;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * requesting and forceRefresh are only stored and returned here; AdManager.init sets
     * forceRefresh.
     */
    public boolean isRequesting() {
        return requesting;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isShown(int position) {
        return shownPositions.contains(position);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
