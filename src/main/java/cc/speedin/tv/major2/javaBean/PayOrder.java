/*
 * Wraps the response for paying one order: order id, platform, sale price, the PayData parameters,
 * an exchange rate, a fee and a currency name. Amounts and the rate are strings, so any conversion
 * must parse them first: a sale price of "10" at a rate of "7" only becomes 70 after parsing. The
 * class computes nothing and has no toString.
 */
package cc.speedin.tv.major2.javaBean;

public class PayOrder {
    private long orderId;
    private String payPlatform;
    private String salePrice;
    /**
     * Null until setPayData is called, so callers must check it before reading its fields.
     */
    private PayData payData;
    private String exchangeRate;
    private String brokage;
    private String currencyName;

    public String getBrokage() {
        return brokage;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public long getOrderId() {
        return orderId;
    }

    public PayData getPayData() {
        return payData;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
