/*
 * Holds an order's id and code with its price, currency and the bought goods' name and code. Every
 * field has a setter, but only currency, goods name, order code, order id and sale price can be
 * read back.
 */
package cc.speedin.tv.major2.entity;

/**
 * The order being paid: the placed order's fields and the goods bought.
 */
public class OrderFields {
    private long orderId;
    private String orderCode;
    /**
     * Prices are strings here, not numbers, so callers must parse them before any arithmetic.
     */
    private String salePrice;
    private String currency;
    private String goodsName;
    private String goodsCode;
    private String discountPrice;

    public String getCurrency() {
        return currency;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
