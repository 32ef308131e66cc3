/*
 * Represents an order: ids, the price to pay, a status code with its text, the goods list, time
 * stamps, points used, its life span, and payment details such as platform, discount text, fee,
 * coupon price and discount price. Money values are kept as strings, so this class does no
 * arithmetic, and any sum or comparison needs parsing first. All fields are independent plain
 * values; nothing ties orderStatus to orderStatusInfo. Serializable, provided the goods list and
 * its Goods elements are too.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    private long orderId;	// 订单ID
    private String orderCode;	// 订单编号
    /**
     * Held as text, for example "9.99"; it is not recalculated from the goods, coupon or discount
     * prices.
     */
    private String salePrice;	// 实际需要支付的额度
    private int orderStatus;	// 订单状态码
    private String orderStatusInfo;	//订单状态说明
    private List<Goods> goods;
    private long updateTime;    // 订单更新时间
    /**
     * Spelled avaiablePoint throughout, including the getter and setter names, so any bean or
     * field mapping uses that exact spelling.
     */
    private int avaiablePoint;  // 使用积分
    private long makeTime;      // 创建时间
    /**
     * Stored only; the class never combines it with makeTime to work out an end time.
     */
    private long orderLifeMillis;   // 订单有效期
    private String payPlatform;     // 支付平台
    private String preferential;    // 支付优惠信息
    private String brokage;         // 支付手续费
    /**
     * couponPrice and discountPrice carry no notes, but they are strings like the other amounts
     * and are printed by toString.
     */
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

    /**
     * Lists all fifteen fields; string fields are quoted, while numbers and the goods list are
     * not.
     */
    @Override
    public String toString() {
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
