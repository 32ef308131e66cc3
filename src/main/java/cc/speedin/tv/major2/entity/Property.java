/*
 * Pairs a property id with its computeValue string; both are read-only and the class is
 * Serializable.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * 商品属性 (Goods.properties, PromotionGoods.props).
 */
public class Property implements Serializable {
    private long id;
    private String computeValue;

    public String getComputeValue() {
        return computeValue;
    }

    public long getId() {
        return id;
    }
}
