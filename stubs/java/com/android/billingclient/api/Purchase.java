// Stand-in for Play Billing's Purchase (com.android.billingclient:billing, not served here): a completed purchase, made only through BillingClient's test hook.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = new JSONObject(originalJson).getString("purchaseToken");
    }

    /** Only completed purchases exist in the stand-in. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        // Starts false and only acknowledgePurchase sets it; the library reads the "acknowledged"
        // field of the original JSON.
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
