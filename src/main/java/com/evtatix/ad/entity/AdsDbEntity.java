/*
 * One cached row as objects: the position, its parsed AdsIn, and the codes of ads marked read.
 * AdsDbHelper.queryAds fills it, and saveEntities writes its position and content.
 */
package com.evtatix.ad.entity;

import java.util.List;

/**
 * 广告缓存库的一行：广告位、广告内容和已读(已关闭)的广告code列表
 */
public class AdsDbEntity {
    /**
     * The same number kept in the table's position column.
     */
    private int positon;
    private AdsIn adsContent;
    private List<String> readedList;

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public AdsIn getAdsContent() {
        return adsContent;
    }

    public void setAdsContent(AdsIn adsContent) {
        this.adsContent = adsContent;
    }

    public List<String> getReadedList() {
        return readedList;
    }

    public void setReadedList(List<String> readedList) {
        this.readedList = readedList;
    }
}
