/*
 * Wraps one shared Play Billing client in static methods for looking up, buying, consuming and
 * acknowledging one-time in-app products. init2 must run first: it builds the client and starts
 * connecting, and every billing method except checkGooglePlayServices throws
 * IllegalArgumentException while the client is null. A static connected flag is set by the
 * connection callbacks, and each billing call that finds it false starts a new connection before
 * going on. Results come back through the listeners passed in rather than as return values, and
 * purchase outcomes reach the listener given to init2.
 */
package cc.speedin.tv.major2.common.util.googlePayUtil;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.common.util.AppLogger;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    private static final String TAG = "cc.speedin.tv.major2.common.util.googlePayUtil.a";
    /**
     * Shared by all methods and replaced on each init2 call, so the listener given last is the one
     * that receives purchase updates.
     */
    private static BillingClient billingClient;
    /**
     * Set true only by a setup result with response code 0 and back to false on disconnect; the
     * billing methods read it to decide whether to reconnect first.
     */
    private static boolean connected = false;

    public static final int ERROR_CODE_1000 = -1000;
    public static final int ERROR_CODE_1001 = -1001;
    public static final int ERROR_CODE_1002 = -1002;
    public static final int ERROR_CODE_1003 = -1003;
    public static final int ERROR_CODE_1004 = -1004;
    public static final int ERROR_CODE_1005 = -1005;
    public static final int ERROR_CODE_1006 = -1006;
    public static final int ERROR_CODE_1007 = -1007;
    public static final int ERROR_CODE_1008 = -1008;
    public static final int ERROR_CODE_1009 = -1009;
    public static final int ERROR_CODE_1010 = -1010;
    public static final int ERROR_CODE_1011 = -1011;


    /**
     * 初始化google 支付全局变量 初始化连接
     *
     * @param context
     * @param listener
     */
    public static void init2(Context context, @NonNull PurchasesUpdatedListener listener) {
        AppLogger.logDebug(TAG, "开始初始化 google 支付 ");
        // The listener receives every purchase update, including the results of flows started by
        // launchBillingFlow2; enablePendingPurchases lets purchases that are not yet paid reach it
        // in a pending state.
        billingClient = BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
        // Starting the connection here means later calls normally find the client connected,
        // though this call returns before setup finishes.
        startConnection();
    }

    /**
     * 开启连接
     */
    public static void startConnection() {
        // Reached from init2 and from each billing method that finds connected false, so the
        // client must already be built.
        if (billingClient == null) {
            throw new IllegalArgumentException("Please call init(); first!");
        }
        // The connection is made asynchronously: the callbacks below run later, and a caller that
        // sends a request right after this method does not wait for them.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AppLogger.logDebug(TAG, "Google Play 初始化结果" + billingResult.toString());
                int responseCode = billingResult.getResponseCode();
                // 0 is BillingResponseCode.OK; any other code leaves connected as it was, so the
                // next billing call tries to connect again.
                if (responseCode == 0) {
                    connected = true;
                    AppLogger.logDebug(TAG, "Google Play 初始化结果 成功");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                AppLogger.logDebug(TAG, "Google Play 初始化结果 失败");
                // Clearing the flag makes the next billing call reconnect; nothing reconnects from
                // here.
                connected = false;

            }
        });
    }

    /**
     * 查询google功能是否支持
     */
    public static boolean isFeatureSupported2(String feature) {
        if (billingClient == null) {
            throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!");
        }
        // A reconnect is only begun here; the feature check below runs at once on the client's
        // current state.
        if (!connected) {
            startConnection();
        }
        BillingResult billingResult = billingClient.isFeatureSupported(feature);

        int responseCode = billingResult.getResponseCode();

        // Only response code 0 counts as supported; every other code is logged with its debug
        // message and gives false.
        if (responseCode == 0) {
            return true;
        } else {
            AppLogger.logDebug(TAG, "isFeatureSupported: isFeatureSupported = " + false
                    + " , errorMsg : " + billingResult.getDebugMessage());
        }

        return false;
    }

    /**
     * 查询商品详情
     */
    public static void querySkuDetails(List<String> productIDS, ProductDetailsResponseListener skuDetailsResponseListener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("querySkuDetailsAsync(); error . Please call init(); first!");
        }
        if (!connected) {
            startConnection();
        }
        List<QueryProductDetailsParams.Product> skuDetailsList = new ArrayList<>();
        // Each ID becomes one product of type "inapp", so subscription IDs are not looked up here;
        // a null list throws NullPointerException in this loop.
        for (String productID :
                productIDS) {
            skuDetailsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType("inapp").build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuDetailsList)
                .build();
        // Product details arrive later on the listener; this method returns nothing and does not
        // wait.
        billingClient.queryProductDetailsAsync(params, skuDetailsResponseListener);
    }


    /**
     * 启动支付
     *
     * @param skuDetails ：
     */
    public static void launchBillingFlow2(Activity activity, @NonNull ProductDetails skuDetails) {
        // A null activity raises the same exception as a missing client.
        if (activity == null || billingClient == null) {
            throw new IllegalArgumentException("launchBillingFlow(); error . Please call init(); first!");
        }
        if (!connected) {
            startConnection();
        }


        List<BillingFlowParams.ProductDetailsParams> skuDetailsParamsList = new ArrayList<>();
        // Exactly one product is bought per flow, taken from a ProductDetails the caller already
        // holds.
        skuDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(skuDetailsParamsList)
                .build();
        // The BillingResult returned here is not read; the purchase result reaches the
        // PurchasesUpdatedListener set in init2.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 查询历史订单信息
     */
    public static void queryPurchaseHistory(String type, PurchaseHistoryResponseListener listener) {
        // Unlike the other billing calls, this one does not check connected before querying.
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }

        List<Purchase> purchases = new ArrayList<>();
        // type is passed straight through as the product type to look up, such as "inapp"; the
        // history records arrive on the listener.
        billingClient.queryPurchaseHistoryAsync(type, listener);

    }

    /**
     * 消费消耗型商品
     */
    public static void consumePurchase(@NonNull Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("consumeAsync(); error . Please call init(); first!");
        }
        if (!connected) {
            startConnection();
        }
        // Only a purchase that is paid and not yet acknowledged is consumed; for a pending or
        // already acknowledged purchase nothing is sent and the listener is never called.
        int state = purchase.getPurchaseState();
        //已付款且未经过确认的商品
        if (state == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

            String purchaseToken =
                    purchase.getPurchaseToken();
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            // Consuming by token makes the product buyable again; the outcome comes back on the
            // listener together with the token.
            billingClient.consumeAsync(consumeParams, listener);

        }

    }

    /**
     * 检查谷歌服务是否可用
     *
     * @param activity
     * @return
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        // Does not touch the billing client, so it can run before init2.
        boolean isSuccess = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS makes the method return false, whether or not a dialog is
        // shown.
        int result = googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            isSuccess = false;
            // A dialog is shown only when the user can resolve the problem, such as by updating
            // Play services; 2404 is the request code the dialog reports back to the activity.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 2404).show();
            }
        }
        if (!isSuccess) {
            AppLogger.logDebug(TAG, "说明不支持google服务");
        }
        return isSuccess;
    }

    /**
     * 确认购买
     *
     * @param purchase
     */
    public static void acknowledgePurchase2(@NonNull Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!connected) {
            startConnection();
        }

        //已付款且未经过确认的商品
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            // Acknowledgement is sent only for a paid purchase not yet acknowledged, otherwise the
            // listener is never called; a pending purchase is skipped until a later update reports
            // it as purchased.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }
}
