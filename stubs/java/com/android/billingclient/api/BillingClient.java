// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served here): a store that is unavailable and sells nothing; only a test's setTestPurchase makes the next billing flow complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main thread, as the store does. Setup, feature checks, purchase history and
 * every billing flow answer BILLING_UNAVAILABLE; product queries name the asked products without
 * an offer (no price), so the app can start a flow and meet the failure. The one exception is
 * the test hook: the purchase it sets completes the next flow, and the store then owns it until
 * it is consumed.
 */
public final class BillingClient {

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;
    private static final String UNAVAILABLE = "The store is not available on this device";

    /** Set by a test only; taken by the next billing flow. */
    private static Purchase testPurchase;
    /** Purchases completed and not yet consumed, by token. */
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next billing flow completes with this purchase (originalJson must carry
     * "purchaseToken"). The app never calls it.
     */
    public static synchronized void setTestPurchase(String originalJson, String signature) throws JSONException {
        testPurchase = new Purchase(originalJson, signature);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE, UNAVAILABLE)));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    /**
     * Every asked id comes back with OK here, whether or not it exists; the library returns only
     * products configured on Play, each with its offers.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            found.add(new ProductDetails(product.productId));
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(OK, ""), found));
    }

    /**
     * No purchase screen opens here, and activity and params are ignored; the library shows Play's
     * purchase screen for the product in params.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = testPurchase;
            testPurchase = null;
            if (purchase != null) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
        }
        BillingResult result = purchase != null ? new BillingResult(OK, "") : new BillingResult(BILLING_UNAVAILABLE, UNAVAILABLE);
        List<Purchase> purchases = purchase != null ? Collections.singletonList(purchase) : null;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener historyListener) {
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BILLING_UNAVAILABLE, UNAVAILABLE), null));
    }

    /**
     * Consume and acknowledge act here whatever startConnection reported; the library answers
     * SERVICE_DISCONNECTED until a connection is set up.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean was;
        synchronized (BillingClient.class) {
            was = owned.remove(params.purchaseToken) != null;
        }
        BillingResult result = was ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Not owned");
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = owned.get(params.purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
        }
        BillingResult result = purchase != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Not owned");
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here; the library's build throws IllegalArgumentException without a
         * listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
