/*
 * Holds one payment verification record: user, order id and code, pay platform, the verification
 * text, its sign, the paypal id and a category. Every field has both a getter and a setter, so a
 * record can be read in field by field and written back.
 */
package cc.speedin.tv.major2.entity;

/**
 * A payment verification kept in the verify_fail table until the server accepts it.
 */
public class VerifyParams {
    /**
     * userId and orderId are primitive longs, so an unset value reads as 0, not null.
     */
    private long userId;
    private long orderId;
    private String orderCode;
    private String payPlatform;
    /**
     * verification is a single string here, whereas VerifyData carries it as a map.
     */
    private String verification;
    private String sign;
    private String paypalId;
    private String category;

    public String getCategory() {
        return category;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getSign() {
        return sign;
    }

    public long getUserId() {
        return userId;
    }

    public String getVerification() {
        return verification;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }
}
