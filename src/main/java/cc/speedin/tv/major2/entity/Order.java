/*
 * Serializable record of one order: identifiers, price fields, a status code with its text, the
 * goods list, timing values and payment details. Money amounts are kept as strings and passed
 * through untouched, so no rounding or parsing happens here. Accessors store and return values as
 * given, including the goods list by reference, and toString prints all fifteen fields in
 * declaration order.
 */
package cc.speedin.tv.major2.entity;

import cc.speedin.tv.major2.javaBean.Goods;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an Order also writes the goods list, so when it is non-null the list and
 * each Goods element must be serializable, or writing fails with NotSerializableException.
 */
public class Order implements Serializable {
    /**
     * Numeric id kept apart from the string orderCode; this class checks neither for uniqueness
     * nor keeps them in step.
     */
    private long orderId;
    private String orderCode;
    private String salePrice;
    /**
     * Status code and its text are set independently, so nothing here keeps orderStatusInfo
     * matching orderStatus.
     */
    private int orderStatus;
    private String orderStatusInfo;
    private List<Goods> goods;
    /**
     * updateTime, makeTime and orderLifeMillis are raw longs; this class does no unit conversion,
     * expiry check or comparison on them.
     */
    private long updateTime;
    /**
     * Plain int that defaults to zero; no range or sign is enforced.
     */
    private int avaiablePoint;
    private long makeTime;
    private long orderLifeMillis;//分毫来计算
    private String payPlatform;
    /**
     * preferential, brokage, couponPrice and discountPrice are separate strings; this class never
     * derives one of them from salePrice or from each other.
     */
    private String preferential;
    private String brokage;
    private String couponPrice;
    private String discountPrice;

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public String getBrokage() {
        return brokage;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getOrderLifeMillis() {
        return orderLifeMillis;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusInfo() {
        return orderStatusInfo;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderLifeMillis(long orderLifeMillis) {
        this.orderLifeMillis = orderLifeMillis;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusInfo(String orderStatusInfo) {
        this.orderStatusInfo = orderStatusInfo;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // goods is appended through the list's own toString, so each Goods element appears in
        // whatever form its toString gives, and a null list prints as "null".
        return "Order{" +
                "orderId=" + orderId +
                ", orderCode='" + orderCode + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", orderStatus=" + orderStatus +
                ", orderStatusInfo='" + orderStatusInfo + '\'' +
                ", goods=" + goods +
                ", updateTime=" + updateTime +
                ", avaiablePoint=" + avaiablePoint +
                ", makeTime=" + makeTime +
                ", orderLifeMillis=" + orderLifeMillis +
                ", payPlatform='" + payPlatform + '\'' +
                ", preferential='" + preferential + '\'' +
                ", brokage='" + brokage + '\'' +
                ", couponPrice='" + couponPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                '}';
    }
}
