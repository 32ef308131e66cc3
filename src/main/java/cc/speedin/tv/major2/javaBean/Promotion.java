/*
 * Pairs a discount price text with a list of PromotionGoods. Serializable, provided the list and
 * its elements are serializable too.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.PromotionGoods;

import java.io.Serializable;
import java.util.List;

public class Promotion implements Serializable {
    private String discountPrice;   // 优惠价格
    private List<PromotionGoods> goodsList;

    public String getDiscountPrice() {
        return discountPrice;
    }

    public List<PromotionGoods> getGoodsList() {
        return goodsList;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGoodsList(List<PromotionGoods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * discountPrice is printed without quotes, unlike the string fields in the other beans'
     * toString; goodsList uses the list's own format.
     */
    @Override
    public String toString() {
        return "Promotion{" +
                "discountPrice=" + discountPrice +
                ", goodsList=" + goodsList +
                '}';
    }
}
