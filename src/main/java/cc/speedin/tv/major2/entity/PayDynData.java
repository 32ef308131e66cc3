/*
 * Carries the data of one purchase's payment: currency, price, coupon, pay account, signed data
 * with its signature, description and token. It has only getters, and nothing in it sets the
 * fields.
 */
package cc.speedin.tv.major2.entity;

/**
 * The pay data of a purchase, kept encrypted in VerifyParams.paypalId.
 */
public class PayDynData {
    private String currency;
    /**
     * Unlike OrderFields, the sale price here is a double, not a string.
     */
    private double salePrice;
    private String couponId;
    private String payPalId;
    private String payAccount;
    private String signData;
    private String signature;
    private String description;
    private String token;

    public String getCouponId() {
        return couponId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public String getPayPalId() {
        return payPalId;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignData() {
        return signData;
    }

    public String getToken() {
        return token;
    }
}
