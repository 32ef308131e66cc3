/*
 * Describes one goods entry: goods id, count, price text, a selected flag, the chosen properties
 * both as an id list and as a string, and a SKU id. The fields are independent plain values. This
 * class does not keep goodsPropIds and propIds in step, so a caller that fills one must fill the
 * other if both are read.
 */
package cc.speedin.tv.major2.javaBean;

import java.util.List;

public class ParamGoods {
    private long goodsId;
    private int count;
    private String price;
    private boolean selected;
    private List<Long> goodsPropIds;
    private long skuId;
    private String propIds;

    /**
     * 商品id
     */
    public long getGoodsId() {
        return goodsId;
    }

    /**
     * 商品数量
     */
    public int getCount() {
        return count;
    }

    /**
     * Price as a string; it is never parsed or multiplied by count here.
     */
    public String getPrice() {
        return price;
    }

    /**
     * 是否选择当前商品
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 选择的商品属性集合
     */
    public List<Long> getGoodsPropIds() {
        return goodsPropIds;
    }

    /**
     * 0 until setSkuId is called; nothing derives it from goodsPropIds.
     */
    public long getSkuId() {
        return skuId;
    }

    public String getPropIds() {
        return propIds;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setGoodsPropIds(List<Long> goodsPropIds) {
        this.goodsPropIds = goodsPropIds;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    /**
     * propIds is printed without surrounding quotes, unlike price.
     */
    @Override
    public String toString() {
        return "ParamGoods{" +
                "goodsId=" + goodsId +
                ", count=" + count +
                ", price='" + price + '\'' +
                ", selected=" + selected +
                ", goodsPropIds=" + goodsPropIds +
                ", skuId=" + skuId +
                ", propIds=" + propIds +
                '}';
    }
}
