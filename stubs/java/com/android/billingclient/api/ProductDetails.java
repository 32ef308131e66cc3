// Stand-in for Play Billing's ProductDetails (com.android.billingclient:billing, not served here): a product the store names, without an offer (it sells nothing).
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /** The store stand-in has no price for anything: always null. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + "}";
    }

    public interface OneTimePurchaseOfferDetails {
        String getPriceCurrencyCode();

        long getPriceAmountMicros();

        String getFormattedPrice();
    }
}
