/*
 * Represents one coupon record: its id and title, value and type codes, price text, start and
 * expiry times, gift flag, source, a tag, and a CouponProp holding extra properties. Two coupons
 * are equal, and hash alike, exactly when their ids match. Deduplicating a list through a set
 * therefore keeps one entry per id even when other fields differ. Because the class is
 * Serializable, writing one whole also requires its CouponProp to be serializable.
 */
package cc.speedin.tv.major2.entity;

import cc.speedin.tv.major2.javaBean.CouponProp;

import java.io.Serializable;

public class Coupon implements Serializable {

    private String activityPrice;
    private int couponType;
    private int couponValueType;
    private long expireTime;
    private int giftable;
    private long id;
    private CouponProp props;
    private int source;
    private String sourceName;
    private long startTime;
    /**
     * Starts at 1, so a coupon whose tag is never set reports 1 rather than 0.
     */
    private int tag = 1;
    private String title;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coupon coupon = (Coupon) o;
        // Only the id decides equality; title, times and props are ignored.
        return id == coupon.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
        // does. For id 0x100000002 the halves 1 and 2 give 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    public String getActivityPrice() {
        return activityPrice;
    }

    public int getCouponType() {
        return couponType;
    }

    public int getCouponValueType() {
        return couponValueType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getGiftable() {
        return giftable;
    }

    public long getId() {
        return id;
    }

    public CouponProp getProps() {
        return props;
    }

    public int getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setCouponValueType(int couponValueType) {
        this.couponValueType = couponValueType;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setGiftable(int giftable) {
        this.giftable = giftable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProps(CouponProp props) {
        this.props = props;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The printed form leaves out activityPrice and tag.
        return "Coupon{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", props=" + props +
                ", giftable=" + giftable +
                ", startTime=" + startTime +
                ", expireTime=" + expireTime +
                ", source=" + source +
                ", sourceName='" + sourceName + '\'' +
                ", couponValueType=" + couponValueType +
                ", couponType=" + couponType +
                '}';
    }

}
