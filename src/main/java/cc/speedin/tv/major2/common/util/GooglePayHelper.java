/*
 * Runs one screen's Google Play purchase. purchase() stores the callback and queries the product.
 * A successful query opens the billing flow on the UI thread, and Play Billing then reports to
 * onPurchasesUpdated. That method consumes a bought item and sends the result through deliver(),
 * which always runs the callback on the UI thread. Failures at the query step and at the purchase
 * step reach the same callback.
 */
package cc.speedin.tv.major2.common.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import cc.speedin.tv.major2.common.util.googlePayUtil.GooglePayManager;
import cc.speedin.tv.major2.javaBean.Goods;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个支付界面的 Google Play 购买：查询商品、拉起支付、把结果交给 PayResultCallback（主线程）。
 * The billing client is GooglePayManager's shared one; this helper is its purchase listener.
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayHelper";

    /**
     * 支付结果
     */
    public interface PayResultCallback {
        /**
         * @param payState       1 purchased, 0 not
         * @param responseString the billing message
         * @param responseCode   0 when purchased, else GooglePayManager.ERROR_CODE_1005 (user
         *                       cancelled) or ERROR_CODE_1002 (any other failure)
         * @param signature      the purchase's signature (purchased only)
         * @param originalJson   the purchase's JSON (purchased only)
         */
        void onPayResult(int payState, String responseString, int responseCode, String signature, String originalJson);
    }

    private final Activity activity;
    /**
     * Replaced on each purchase() call, so only the most recent caller hears results.
     */
    private PayResultCallback callback;

    public GooglePayHelper(Activity activity) {
        this.activity = activity;
        // Connects now, so the client is ready by the time the user confirms.
        GooglePayManager.init2(activity.getApplicationContext(), this);
    }

    /**
     * 购买商品：商品编号即 Google Play 的商品 id
     */
    public void purchase(Goods goods, PayResultCallback callback) {
        // Stored before the query, so a query failure also reaches this callback.
        this.callback = callback;
        List<String> productIds = new ArrayList<>();
        productIds.add(goods.getGoodsCode());
        // The query callback's thread is not fixed here, so the billing flow is started through
        // runOnUiThread.
        GooglePayManager.querySkuDetails(productIds, (billingResult, productDetailsList) -> {
            // Response code 0 is OK, and a product must be returned; anything else counts as
            // failure.
            if (billingResult.getResponseCode() == 0 && productDetailsList != null && !productDetailsList.isEmpty()) {
                activity.runOnUiThread(() -> GooglePayManager.launchBillingFlow2(activity, productDetailsList.get(0)));
            } else {
                deliver(0, billingResult.getDebugMessage(), GooglePayManager.ERROR_CODE_1002, null, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        AppLogger.logDebug(TAG, "onPurchasesUpdated: " + billingResult);
        // Only the first purchase in the list is handled.
        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            Purchase purchase = purchases.get(0);
            // 消耗掉，才能再次购买
            GooglePayManager.consumePurchase(purchase, (result, token) -> AppLogger.logDebug(TAG, "consume: " + result));
            // Success is reported at once; it does not wait for the consume to finish, whose
            // result is only logged.
            deliver(1, "", 0, purchase.getSignature(), purchase.getOriginalJson());
        } else {
            // 1 is BillingResponseCode.USER_CANCELED.
            int code = billingResult.getResponseCode() == 1 ? GooglePayManager.ERROR_CODE_1005 : GooglePayManager.ERROR_CODE_1002;
            deliver(0, billingResult.getDebugMessage(), code, null, null);
        }
    }

    /**
     * Request 12289's result. Play Billing hands purchases to onPurchasesUpdated, so nothing of a
     * purchase arrives here; the result is only logged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebug(TAG, "handleActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * 结果中的 Google 账号名，没有则为 ""
     */
    public static String getAccountName(Intent data) {
        // A null intent, or one without the account extra, gives "".
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return name == null ? "" : name;
    }

    private void deliver(int payState, String responseString, int responseCode, String signature, String originalJson) {
        // Copied first, so the posted lambda uses the callback that was current when deliver ran.
        final PayResultCallback cb = callback;
        if (cb != null) {
            // Without a callback the result is dropped.
            activity.runOnUiThread(() -> cb.onPayResult(payState, responseString, responseCode, signature, originalJson));
        }
    }
}
