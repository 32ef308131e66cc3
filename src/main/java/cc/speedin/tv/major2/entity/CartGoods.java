package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * An element of Cart.goods.
 */
public class CartGoods implements Serializable {
}
