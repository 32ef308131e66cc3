/*
 * Serializable pair of a discount price string and a list of PromotionGoods, stored and returned
 * by reference with no computation. Unlike most string fields printed in this package, toString
 * writes discountPrice without surrounding quotes.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;
import java.util.List;

public class Promotion implements Serializable {
    private String discountPrice;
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

    @Override
    public String toString() {
        return "Promotion{" +
                "discountPrice=" + discountPrice +
                ", goodsList=" + goodsList +
                '}';
    }
}
