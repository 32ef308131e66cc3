/*
 * Formats a price text to two decimal places.
 */
package cc.speedin.tv.major2.common.util;

import java.math.BigDecimal;

/**
 * 价格格式化
 */
public class PriceUtil {

    /**
     * Two decimals, rounded half up: "30" gives "30.00". Text that is not a number comes back as it
     * is.
     */
    public static String format(String price) {
        try {
            // "12.345" gives "12.35". A null price throws inside the try and comes back as null.
            return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return price;
        }
    }
}
