/*
 * One ad content entry parsed from JSON and read only through getters. Being Serializable with a
 * fixed serialVersionUID, it can travel in Bundle or Intent extras, and compatible field changes
 * keep older serialized forms readable.
 */
package com.evtatix.ad.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位下的一条广告内容（图片、链接、文字、权重）
 */
public class AdsSdkContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The codes kept in AdsDbEntity's read list are these values.
     */
    private String code;
    private String name;
    private int chance;         //权重
    private List<String> imgUrls;
    private String url;         //点击打开的链接
    private int allowClose;     //1 显示关闭按钮
    private String desc;        //文字广告内容

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getChance() {
        return chance;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getUrl() {
        return url;
    }

    public int getAllowClose() {
        return allowClose;
    }

    public String getDesc() {
        return desc;
    }
}
