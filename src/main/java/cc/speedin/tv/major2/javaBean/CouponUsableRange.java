/*
 * Names one goods category where a coupon may be used, with a list of specific goods ids inside
 * it. It is Serializable, so it can be serialized as part of a CouponProp.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;
import java.util.List;

public class CouponUsableRange implements Serializable {
    private long categoryId;           //商品分类
    private List<CouponUsableGoodsId> goods; //商品

    public long getCategoryId() {
        return categoryId;
    }

    public List<CouponUsableGoodsId> getGoods() {
        return goods;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setGoods(List<CouponUsableGoodsId> goods) {
        this.goods = goods;
    }

    @Override
    public String toString() {
        // Prints only categoryId; the goods list is left out.
        return "CouponUsableRange{" +
                "categoryId=" + categoryId +
                '}';
    }
}
