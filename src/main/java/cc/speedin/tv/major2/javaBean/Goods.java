/*
 * Describes one purchasable product: ids and codes, name and category, prices held as strings,
 * points, descriptions and images, level, count, payment platform, feature properties, corner
 * tags, SKUs, promotions, coupons with one selected coupon, a deduction amount and type, rank, and
 * sale, present and virtual flags. Sorting with compareTo orders goods by numeric discount price
 * and falls back to name. The Play Billing ProductDetails is held in a transient field, so Java
 * serialization skips it and a deserialized copy has it null until setGoogleSku runs again. The
 * Coupon type used here is the one imported from the entity package, not the Coupon bean in this
 * package.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.Coupon;
import cc.speedin.tv.major2.entity.Property;
import cc.speedin.tv.major2.entity.SalesPromotion;
import cc.speedin.tv.major2.entity.Sku;
import com.android.billingclient.api.ProductDetails;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable, Comparable {
    private long goodsId;
    private String goodsCode;
    private String name;
    private long categoryId;
    private String categoryName;

    /**
     * Both prices are strings; compareTo reads the discount prices as numbers.
     */
    private String originalPrice;       //原价
    /**
     * When compareTo meets two non-null prices that differ as text, both must be strings that
     * Double.valueOf accepts, such as "12.00"; any other text throws NumberFormatException.
     */
    private String discountPrice;       //折扣价
    private int avaiablePoint;

    private String desc;                //描述
    private String descUrl;
    private String imageUrl;            //图标
    private String bigImageUrl;

    private int goodsLv;

    private int count;
    private String payPlatform;         //支持的支付方式
    /**
     * These lists and their entity elements are serialized with each Goods, so their runtime
     * classes must be Serializable too; only googleSku is exempt, because it is transient.
     */
    private List<Property> properties;  //功能信息
    private List<GoodsTag> tags;        //角标列表

    private long skuId;
    private List<Sku> skues;            //SKU信息数据
    private List<SalesPromotion> promotionList;    //活动信息数据列表
    private List<Coupon> coupons;
    /**
     * Kept separate from the coupons list, and nothing here checks that it is one of that list's
     * members.
     */
    private Coupon selectCoupon;

    private double sellMoney;           //抵扣金额
    /**
     * Starts at -1, so a Goods whose sellType was never set can be told apart from one set to 0.
     */
    private int sellType = -1;          //抵扣类型

    private int rank;

    private boolean sale;         //是否特惠
    private boolean present;      //是否赠送

    private boolean virtual;//是否虚拟货币支付

    /**
     * The Play Billing product of this goods, set on the client; transient, so it stays out of the
     * Intent extra and the JSON cache.
     */
    private transient ProductDetails googleSku;

    /**
     * A null argument compares as 0. Otherwise, differing discount prices decide the order. When
     * they match, or either price is null, names decide. When the other name is null as well,
     * the result is 0.
     */
    @Override
    public int compareTo(Object o) {
        // The cast has no check, so an argument that is not a Goods throws ClassCastException,
        // while null passes through to the final return.
        Goods goods = (Goods) o;
        if (goods != null) {
            String v1 = null;
            String v2 = goods.getDiscountPrice();
            // v1 is assigned inside the condition, and only after v2 is known non-null. The
            // short-circuit keeps equalsIgnoreCase and the number parse off a null price.
            if ((v2 != null) && ((v1 = getDiscountPrice()) != null) && (!v2.equalsIgnoreCase(v1))) {
                // Prices are compared as numbers, so "9.00" sorts before "12.00".
                return Double.valueOf(v1).compareTo(Double.valueOf(v2));
            } else {
                // This branch runs when either price is null or when the two prices match as text.
                // "9.90" and "9.9" differ as text, so they take the numeric branch above instead,
                // where both parse to 9.9 and compareTo returns 0 without ever reaching the names.
                v2 = goods.getName();
                // Only the other name is checked for null, so this object's name must be non-null
                // here.
                if (v2 != null)
                    return getName().compareTo(v2);
            }
        }
        return 0;
    }

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCount() {
        return count;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public ProductDetails getGoogleSku() {
        return googleSku;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public int getGoodsLv() {
        return goodsLv;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public List<SalesPromotion> getPromotionList() {
        return promotionList;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public int getRank() {
        return rank;
    }

    public Coupon getSelectCoupon() {
        return selectCoupon;
    }

    public double getSellMoney() {
        return sellMoney;
    }

    public int getSellType() {
        return sellType;
    }

    public long getSkuId() {
        return skuId;
    }

    public List<Sku> getSkues() {
        return skues;
    }

    public List<GoodsTag> getTags() {
        return tags;
    }

    public boolean isPresent() {
        return present;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGoogleSku(ProductDetails googleSku) {
        this.googleSku = googleSku;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsLv(int goodsLv) {
        this.goodsLv = goodsLv;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public void setPromotionList(List<SalesPromotion> promotionList) {
        this.promotionList = promotionList;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelectCoupon(Coupon selectCoupon) {
        this.selectCoupon = selectCoupon;
    }

    public void setSellMoney(double sellMoney) {
        this.sellMoney = sellMoney;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setSkues(List<Sku> skues) {
        this.skues = skues;
    }

    public void setTags(List<GoodsTag> tags) {
        this.tags = tags;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    @Override
    public String toString() {
        // skuId, promotionList, coupons, selectCoupon, sellMoney, sellType, rank, sale, present
        // and googleSku are left out of this text.
        return "Goods{" +
                "goodsId=" + goodsId +
                ", goodsCode='" + goodsCode + '\'' +
                ", name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", avaiablePoint=" + avaiablePoint +
                ", desc='" + desc + '\'' +
                ", descUrl='" + descUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", bigImageUrl='" + bigImageUrl + '\'' +
                ", goodsLv=" + goodsLv +
                ", count=" + count +
                ", payPlatform='" + payPlatform + '\'' +
                ", properties=" + properties +
                ", tags=" + tags +
                ", skues=" + skues +
                ", virtual=" + virtual +
                '}';
    }
}
