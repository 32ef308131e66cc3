/*
 * Describes one coupon: id, title, CouponProp details, giftable flag, start and expiry times,
 * source, the price after an activity, value and type codes, and a local selection tag. Identity
 * rests on id alone: equals and hashCode ignore every other field, so two Coupon objects with the
 * same id are equal and collapse to one entry in a set. It is Serializable, and its props object
 * is serialized with it.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;

public class Coupon implements Serializable {
    private long id;
    private String title;   //券名

    private CouponProp props;
    private int giftable;

    private long startTime; //生效时间
    private long expireTime; //过期时间

    //优惠券来源类型
    private int source;
    private String sourceName; //来源名称
    private String activityPrice;   //参与活动后的商品的价格
    private int couponValueType;

    private int couponType;

    /**
     * Starts at 1 and is left out of equals, hashCode and toString, so changing the mark never
     * changes a coupon's identity.
     */
    private int tag = 1; // 本地维护的选中标记

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // plain Coupon.
        if (o == null || getClass() != o.getClass())
            return false;

        Coupon coupon = (Coupon) o;

        return id == coupon.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. For example, id 5 hashes to 5, and id 1L<<32 gives (2^32 ^ 1), which truncates to
        // 1.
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
        // activityPrice and tag are left out of this text.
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
