/*
 * Holds one goods line of a purchase request: which goods, how many, its category, a buyer remark,
 * and the chosen properties. The properties come in three parallel forms: a list of PropertyForReq
 * objects, a list of ids and a single string. All state is plain fields set and read through
 * accessors with no checks, so callers decide which property form to fill and must keep the forms
 * consistent. Being Serializable, an instance can go through Java serialization as long as the
 * list contents are serializable too.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;
import java.util.List;

public class GoodsForReq implements Serializable {
    /**
     * 商品id
     */
    private long goodsId;

    /**
     * 购买数量
     */
    private int count;

    /**
     * 分类
     */
    private long categoryId;

    /**
     * 购买留言
     */
    private String remark;
    /**
     * 商品属性集合
     */


    private List<PropertyForReq> properties;


    /**
     * Unlike properties, this keeps only ids; nothing here fills it from properties, so it stays
     * null until setPropertyIds is called.
     */
    private List<Long> propertyIds;

    /**
     * 商品属性集合
     */
    private String propIds;

    public long getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getPropIds() {
        return propIds;
    }

    public List<PropertyForReq> getProperties() {
        return properties;
    }

    public List<Long> getPropertyIds() {
        return propertyIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    public void setProperties(List<PropertyForReq> properties) {
        this.properties = properties;
    }

    public void setPropertyIds(List<Long> propertyIds) {
        this.propertyIds = propertyIds;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints all seven fields, quoting the two strings; null lists or strings show as null.
     */
    @Override
    public String toString() {
        return "GoodsForReq{" +
                "goodsId=" + goodsId +
                ", count=" + count +
                ", categoryId=" + categoryId +
                ", remark='" + remark + '\'' +
                ", properties=" + properties +
                ", propertyIds=" + propertyIds +
                ", propIds='" + propIds + '\'' +
                '}';
    }
}
