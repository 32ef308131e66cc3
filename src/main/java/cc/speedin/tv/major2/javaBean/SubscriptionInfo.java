/*
 * Holds a subscription's product name, price, expiry time and platform, all read-only.
 */
package cc.speedin.tv.major2.javaBean;

/**
 * A subscription shown by SubscriptionInfoDialog.
 */
public class SubscriptionInfo {
    private String productName;
    private String price;
    /**
     * expireTime is a raw long, and this class does not fix its unit.
     */
    private long expireTime;
    private String platform;

    public long getExpireTime() {
        return expireTime;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }
}
