package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;

/**
 * An element of CouponUsableRange.goods.
 */
public class CouponUsableGoodsId implements Serializable {
}
