/*
 * Mirrors the reply's JSON nesting of status, then fields, then ad, so a parser can fill it
 * without setters. fields or ad stay null when the reply lacks them.
 */
package com.evtatix.ad.entity;

import java.util.List;

/**
 * v4/ad/adDetail.do 的返回：status 1 成功，fields.ad 为各广告位的广告
 */
public class AdsServiceData {
    private int status;
    private Fields fields;

    public int getStatus() {
        return status;
    }

    public Fields getFields() {
        return fields;
    }

    public static class Fields {
        private List<AdsIn> ad;

        public List<AdsIn> getAd() {
            return ad;
        }
    }
}
