/*
 * Describes one promotion group of cart goods: the promotion's id, mode, texts and image, its
 * freebie cap, whether it has been triggered, and the goods it covers. Ordering, equality and
 * hashing all rest solely on cartGoodsStatus. A sorted list therefore groups carts by that status
 * in ascending order, and hash-based collections keep at most one cart per status whatever their
 * promotion or goods. Instances are Serializable, so writing one also requires the CartGoods
 * elements in goods to be serializable.
 */
package cc.speedin.tv.major2.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class Cart implements Comparable, Serializable {

    private long promotionId;
    private int promotionMode;
    private String promotionCut;
    private String promotionImageUrl;
    private String promotionDesc;
    private String promotionTitle;
    private int cartGoodsStatus;
    private boolean triggered;
    private int maxFreebie;
    /**
     * setGoods stores the given list and getGoods returns that same reference, so a caller that
     * changes the returned list changes this cart.
     */
    private List<CartGoods> goods;

    @Override
    public int compareTo(@NonNull Object o) {
        // Sorts ascending by status: statuses 2 and 5 give 2 - 5 = -3, so the status-2 cart sorts
        // first. The argument must be a Cart, or the cast throws ClassCastException.
        return getCartGoodsStatus() - ((Cart) o).getCartGoodsStatus();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cart cart = (Cart) o;
        // Compares only the status, which matches compareTo and hashCode; promotionId, goods and
        // the other fields play no part.
        return cartGoodsStatus == cart.cartGoodsStatus;
    }

    public int getCartGoodsStatus() {
        return cartGoodsStatus;
    }

    public List<CartGoods> getGoods() {
        return goods;
    }

    public int getMaxFreebie() {
        return maxFreebie;
    }

    public String getPromotionCut() {
        return promotionCut;
    }

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public int getPromotionMode() {
        return promotionMode;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    @Override
    public int hashCode() {
        // Returns the status itself, so carts that are equal under equals share a hash.
        return cartGoodsStatus;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setCartGoodsStatus(int cartGoodsStatus) {
        this.cartGoodsStatus = cartGoodsStatus;
    }

    public void setGoods(List<CartGoods> goods) {
        this.goods = goods;
    }

    public void setMaxFreebie(int maxFreebie) {
        this.maxFreebie = maxFreebie;
    }

    public void setPromotionCut(String promotionCut) {
        this.promotionCut = promotionCut;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionImageUrl(String promotionImageUrl) {
        this.promotionImageUrl = promotionImageUrl;
    }

    public void setPromotionMode(int promotionMode) {
        this.promotionMode = promotionMode;
    }

    public void setPromotionTitle(String promotionTitle) {
        this.promotionTitle = promotionTitle;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    @Override
    public String toString() {
        return "Cart{" +
                "promotionId=" + promotionId +
                ", promotionMode=" + promotionMode +
                ", promotionCut='" + promotionCut + '\'' +
                ", promotionImageUrl='" + promotionImageUrl + '\'' +
                ", promotionDesc='" + promotionDesc + '\'' +
                ", promotionTitle='" + promotionTitle + '\'' +
                ", cartGoodsStatus=" + cartGoodsStatus +
                ", triggered=" + triggered +
                ", maxFreebie=" + maxFreebie +
                ", goods=" + goods +
                '}';
    }

}
