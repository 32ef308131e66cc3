/*
 * Describes one sales promotion: whether it was triggered, its mode, a title and the Promotion it
 * belongs to.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * 促销活动 (fields.salesPromotions, Goods.promotionList).
 */
public class SalesPromotion implements Serializable {
    private boolean triggered;
    private int mode;    //1/2 减价, 3 赠送
    private String title;
    /**
     * The linked Promotion is read through getPromotion; there is no setter.
     */
    private Promotion promotion;

    public int getMode() {
        return mode;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTriggered() {
        return triggered;
    }
}
