/*
 * One position's ads as parsed from JSON. There are no setters, so the JSON parser fills the
 * fields, and info holds the candidate contents.
 */
package com.evtatix.ad.entity;

import java.util.List;

/**
 * 一个广告位的广告：类型、尺寸(dp，0 为未指定)和广告内容
 */
public class AdsIn {
    private int position;
    private int type;           //4 插屏
    private int width;
    private int height;
    private List<AdsSdkContent> info;

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<AdsSdkContent> getInfo() {
        return info;
    }
}
