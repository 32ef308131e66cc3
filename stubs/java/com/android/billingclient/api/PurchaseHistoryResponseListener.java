// Stand-in for Play Billing's PurchaseHistoryResponseListener (com.android.billingclient:billing, not served here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    /** The stand-in's store keeps no history: it answers unavailable with no list. */
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
