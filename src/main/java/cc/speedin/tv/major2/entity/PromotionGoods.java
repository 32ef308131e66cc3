/*
 * Describes one goods item of a promotion: its id, category, name, count, whether it is selected
 * and its properties. It has only getters, and its props elements are Property objects, which are
 * Serializable too.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A goods of a promotion (Promotion.goodsList); mode 3 gives the selected ones.
 */
public class PromotionGoods implements Serializable {
    private long goodsId;
    private long categoryId;
    private String name;
    /**
     * count is a plain int with no range check here.
     */
    private int count;
    private boolean selected;
    private List<Property> props;

    public long getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProps() {
        return props;
    }

    public boolean isSelected() {
        return selected;
    }
}
