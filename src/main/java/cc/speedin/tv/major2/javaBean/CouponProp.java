/*
 * Holds a coupon's terms: the goods code it applies to, its value, a description, a threshold
 * price, a fee, a type string, a duration with its unit, and a list of usable ranges. The prices
 * are doubles, while content and duration are longs. The class is Serializable, and the list
 * stored in usableRange is serialized along with it, so that list's runtime class must also be
 * Serializable.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;
import java.util.List;

public class CouponProp implements Serializable {
    private String goodsCode;       //适用的商品编码
    private long content;    //券值
    private String desc;    //券介绍内容
    /**
     * reachedPrice and fee are doubles, so a value such as 0.1 is held as a binary approximation,
     * and an exact == comparison between two such prices can fail.
     */
    private double reachedPrice;    //满减门槛价格
    private double fee;             //价格
    private String type;
    /**
     * The duration is meaningful only together with unit, and nothing here links the two or checks
     * them.
     */
    private long duration;  //时长
    private String unit;    //单位
    private List<CouponUsableRange> usableRange;

    public long getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public long getDuration() {
        return duration;
    }

    public double getFee() {
        return fee;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public double getReachedPrice() {
        return reachedPrice;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public List<CouponUsableRange> getUsableRange() {
        return usableRange;
    }

    public void setContent(long content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setReachedPrice(double reachedPrice) {
        this.reachedPrice = reachedPrice;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUsableRange(List<CouponUsableRange> usableRange) {
        this.usableRange = usableRange;
    }

    @Override
    public String toString() {
        // usableRange prints through each CouponUsableRange's own toString, which shows only the
        // category id.
        return "CouponProp{" +
                "goodsCode='" + goodsCode + '\'' +
                ", content=" + content +
                ", desc='" + desc + '\'' +
                ", reachedPrice=" + reachedPrice +
                ", fee=" + fee +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", unit='" + unit + '\'' +
                ", usableRange=" + usableRange +
                '}';
    }
}
