/*
 * Payment helpers that talk to the backend through BackendService with the user id and token:
 * cancelling orders, fetching pay settings and the Google public key, and verifying purchases.
 * requestVerify turns a stored VerifyParams into platform-specific VerifyData and posts it to
 * PayVerify. verifyPendingOrders runs requestVerify on CachedThreadPool for each unverified record
 * in the local database, and deletes a record once any response other than status -5 arrives.
 * reportVerifyResult and reportPurchase send purchases to Firebase Analytics. Results reach
 * callers as Handler messages whose what usually holds the server status, with 4097 or 257 when no
 * response came back.
 */
package cc.speedin.tv.major2.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.db.DbUtils;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.entity.Order;
import cc.speedin.tv.major2.entity.OrderFields;
import cc.speedin.tv.major2.entity.PayDynData;
import cc.speedin.tv.major2.entity.Property;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.Sku;
import cc.speedin.tv.major2.entity.VerifyData;
import cc.speedin.tv.major2.entity.VerifyParams;
import cc.speedin.tv.major2.view.AppMessage;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付工具类。
 */

public class PayHelper {
    private static final String logTag = "p";
    private PayCallback listener;

    /**
     * 支付结果回调
     */
    public interface PayCallback{
        /**
         *
         * @param status
         * @param orderId
         * @param couponId
         * @param currency 支付币种
         * @param salePrice 销售价
         */
        void onPayResult(int status, String orderId, int couponId, String currency, String salePrice);
    }

    private Activity activity;
    private String googlePublicKey;
    private AppMessage appMessage;
    private Goods goods;

    public PayHelper(Activity activity){
        this.activity = activity;
        // Reads the Google public key saved under key_pay_google_public_key and decrypts it once,
        // at construction; a key saved later is seen only by a new PayHelper.
        googlePublicKey = CommonUtils.decryptString(CommonUtils.getStringPreference(activity.getApplicationContext(), "key_pay_google_public_key", ""), false);
    }

    /**
     * 取消一个未支付的订单
     * @param context
     * @param order
     * @param handler receives the request status and message, may be null
     */
    public static void cancelOrder(Context context, Order order, Handler handler){
        AppLogger.logDebug(logTag, "req cancel:");
        Map<String, Object> data = new HashMap<>();
        data.put("userId", UserCache.getInstance().getUserId(context));
        data.put("token", UserCache.getInstance().getToken(context));
        data.put("orderId", String.valueOf(order.getOrderId()));
        data.put("time", DateTimeUtil.currentTimestamp());
        data.put("lang", CommonUtils.getLanguage(context));
        BackendService backendService = new BackendService();
        ServiceData serviceData = backendService.requestService(context, ServicePath.UrlTypeEnum.OrderCancel, data);
        if(handler != null) {
            Message message = handler.obtainMessage();
            // what carries the server status and obj its message; 4097 marks a null response, so
            // the handler can tell no reply from a server error.
            if(serviceData != null){
                message.what = serviceData.getStatus();
                message.obj = serviceData.getMsg();
            }else{
                message.what = 4097;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * check is subscription goods
     * @param goods
     * @return true: goods is subscription goods
     */
    public static boolean isSubscriptionGoods(Goods goods){
        AppLogger.logDebug(logTag, "google  Goods:" + goods);
        // Only the first SKU is examined; goods with no SKUs, or whose first SKU is null or has no
        // property ids, are not a subscription.
        if(goods.getSkues() != null && goods.getSkues().size() > 0){
            Sku sku = goods.getSkues().get(0);
            if(sku != null){
                sku.convertPropIdArr();
                List<Long> existIds = sku.getClientPropIdsZ();
                if(existIds != null && existIds.size() > 0){
                    if(goods.getProperties() != null && goods.getProperties().size() > 0){
                        for(Long id : existIds){
                            for(Property property : goods.getProperties()){
                                // Matches when any of the SKU's property ids names a property
                                // whose computeValue starts with "subscription", e.g. id 5 against
                                // property 5 with "subscription_month" returns true.
                                if(id == property.getId() && property.getComputeValue() != null && property.getComputeValue().startsWith("subscription")){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * parse order id
     * @param jsonData {"orderId":1}
     * @return
     */
    public static String parseOrderId(String jsonData){
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optString returns an empty string when orderId is absent and gives a number as text,
            // so {"orderId":1} yields "1"; malformed JSON also ends in an empty string.
            return jsonObject.optString("orderId");
        }catch (Exception e){
            AppLogger.logDebug(logTag, "parse err");
        }
        return "";
    }

    /**
     * check google pay enable or not
     * @return
     */
    public boolean checkGooglePlayServices(){
        boolean isSupportGoogle = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(activity.getApplicationContext());
        // Only SUCCESS counts as supported. For a user-resolvable error, the Play Services dialog
        // is shown on the activity with request code 2404 and the method still returns false, so
        // the result stays false until a later call finds SUCCESS.
        if(status != ConnectionResult.SUCCESS){
            if(api.isUserResolvableError(status)){
                api.getErrorDialog(activity, status, 2404).show();
            }else{
                isSupportGoogle = false;
            }
        }else{
            isSupportGoogle = true;
        }
        if(!isSupportGoogle){
            AppLogger.logDebug(logTag, "说明不支持google服务");
        }
        return isSupportGoogle;
    }

    /**
     * 获取资源列表数据
     * @param context
     * @return
     */
    public static ServiceData fetchPayResource(Context context){
        Map<String, Object> data = new HashMap<>(0);
        data.put("userId", UserCache.getInstance().getUserId(context));
        data.put("token", UserCache.getInstance().getToken(context));
        data.put("edition", "TVGG1");
        BackendService backendService = new BackendService();
        ServiceData serviceData = backendService.requestService(context, ServicePath.UrlTypeEnum.PayResource, data);
        if(serviceData != null){
            // Pay settings are saved only for status 1 with non-null fields; the raw response,
            // possibly null, is returned either way so callers can read its status and message.
            if(serviceData.getStatus() == 1 && serviceData.getFields() != null){
                AuthUtils.savePaySettings(context, serviceData.getFields());
            }
        }
        return serviceData;
    }

    /**
     * verify pay data which are not been verified. 验证用户未验证的订单
     */
    public static void verifyPendingOrders(final Context context, final long userId){
        // A null context or a negative user id is ignored; user id 0 still runs.
        if(context == null || userId < 0){
            return;
        }

        // This one DbUtils instance is shared by every pool task that later deletes a record.
        final DbUtils dbUtils = new DbUtils(context, AppConstants.DB_PATH_FORMAT);
        final List<VerifyParams> dataList = dbUtils.getVerifyParamsByUser(userId);
        // new Handler(Callback) binds to the calling thread's Looper, so this method must run on a
        // thread that has one; the callback only broadcasts the user-info refresh intent.
        final Handler callbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                context.sendBroadcast(new Intent("cc.speedin.tv.major2.receiver_refresh_user_info"));
                return true;
            }
        });

        AppLogger.logDebug(logTag, "这个用户需要验签的订单："+dataList);
        if(dataList != null && dataList.size() > 0){
            for(final VerifyParams params : dataList){
                // async verify, not block main thread
                CachedThreadPool.execute(new Runnable(){
                    @Override
                    public void run() {
                        ServiceData serviceData = requestVerify(context, params);
                        // Status -5 and a null response keep the record for a later call. Any
                        // other status, failures included, reports the purchase and deletes the
                        // record, and for SpeedinVIP items refreshes the user group with
                        // callbackHandler.
                        if (serviceData != null && (serviceData.getStatus() != -5)) {
                            reportPurchase(context, params);

                            // 删除数据库中的记录
                            dbUtils.deleteVerifyFail(userId, params.getOrderId());
                            if("SpeedinVIP".equalsIgnoreCase(params.getCategory())){
                                BackendService service = new BackendService();
                                service.refreshUserGroup(context, callbackHandler);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 分析支付
     * @param context
     * @param params
     */
    private static void reportPurchase(Context context, VerifyParams params){
        if(params == null){
            return;
        }

        params.getCategory();

        String paypalObjJson = params.getPaypalId();
        PayDynData paypalObj = null;
        // The paypalId column holds an encrypted PayDynData JSON; it is decrypted and parsed here,
        // and an empty result at either step leaves paypalObj null.
        if(!TextUtils.isEmpty(paypalObjJson)){
            String rawData = CommonUtils.decryptString(paypalObjJson, false);
            if(!TextUtils.isEmpty(rawData)){
                paypalObj = JsonUtils.fromJson(rawData, PayDynData.class);
            }
        }

        // No analytics event is logged unless the payload has a currency and a positive sale
        // price.
        if(paypalObj == null || TextUtils.isEmpty(paypalObj.getCurrency()) || paypalObj.getSalePrice() <= 0){
            return;
        }


        // The coupon id from the payload fills the last argument of logPurchase.
        AnalyticsUtils.logPurchase(FirebaseAnalytics.getInstance(context), paypalObj.getSalePrice(), paypalObj.getCurrency(), params.getPayPlatform(), params.getOrderCode(), String.valueOf(paypalObj.getCouponId()));
    }

    /**
     * @param context
     * @param params
     * @return
     */
    public static ServiceData requestVerify(Context context, VerifyParams params){
        // Sign and edition are always set; the other fields depend on payPlatform, compared
        // case-insensitively, and an unknown platform sends only those two.
        VerifyData verifyData = new VerifyData();
        verifyData.setSign(params.getSign());
        verifyData.setEdition("TVGG1");

        String verification = params.getVerification();
        // PAYPAL sends the PayPal id from the decrypted payload, or nothing extra if the payload
        // is missing or unreadable.
        if("PAYPAL".equalsIgnoreCase(params.getPayPlatform())){
            String paypalObjJson = params.getPaypalId();
            PayDynData paypalObj = null;
            if(!TextUtils.isEmpty(paypalObjJson)){
                String rawData = CommonUtils.decryptString(paypalObjJson, false);
                if(!TextUtils.isEmpty(rawData)){
                    paypalObj = JsonUtils.fromJson(rawData, PayDynData.class);
                }
            }
            if(paypalObj != null){
                verifyData.setPaypalId(paypalObj.getPayPalId());
            }
        }else if("ALIPAY".equalsIgnoreCase(params.getPayPlatform())){//process alipay result.
            // set verification data. verification is callback data.
            if(!TextUtils.isEmpty(verification)){
                // For ALIPAY the verification field holds the callback JSON, which is sent as a
                // map.
                Map<String, Object> verificationData = JsonUtils.fromJsonToStringMap(verification);
                verifyData.setVerification(verificationData);
            }
        }else if("GOOGLE".equalsIgnoreCase(params.getPayPlatform()) || "STRIPE".equalsIgnoreCase(params.getPayPlatform())){
            String paypalObjJson = params.getPaypalId();
            PayDynData paypalObj = null;
            if(!TextUtils.isEmpty(paypalObjJson)){
                String rawData = CommonUtils.decryptString(paypalObjJson, false);
                if(!TextUtils.isEmpty(rawData)){
                    paypalObj = JsonUtils.fromJson(rawData, PayDynData.class);
                }
            }
            // GOOGLE prefers account, signed data and signature from the payload; without a
            // payload it falls back to the record's sign as the signature and its verification
            // text as the signed data.
            if ("GOOGLE".equalsIgnoreCase(params.getPayPlatform())) {
                if(paypalObj != null){
                    verifyData.setPayAccount(paypalObj.getPayAccount());
                    verifyData.setSignData(paypalObj.getSignData());
                    verifyData.setSignature(paypalObj.getSignature());
                }else{
                    // set extra info
                    verifyData.setSignature(params.getSign());
                    verifyData.setSignData(params.getVerification());
                }
            }else if ("STRIPE".equalsIgnoreCase(params.getPayPlatform())) {
                // STRIPE sends description, token and account only when the payload decodes;
                // otherwise only sign and edition go.
                if(paypalObj != null){
                    verifyData.setDescription(paypalObj.getDescription());
                    verifyData.setToken(paypalObj.getToken());
                    verifyData.setPayAccount(paypalObj.getPayAccount());
                }
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("verifyData", verifyData);
        data.put("userId", UserCache.getInstance().getUserId(context));
        data.put("token", UserCache.getInstance().getToken(context));
        data.put("payPlatform", params.getPayPlatform());
        data.put("orderId", params.getOrderId());
        data.put("orderCode", params.getOrderCode());
        data.put("time", DateTimeUtil.currentTimestamp());
        data.put("lang", CommonUtils.getLanguage(context));
        data.put("edition", "TVGG1");
        BackendService backendService = new BackendService();
        // The response is returned untouched and may be null; verifyPendingOrders decides from its
        // status whether the record is kept.
        ServiceData serviceData = backendService.requestService(context, ServicePath.UrlTypeEnum.PayVerify, data);

        return serviceData;
    }

    /**
     * 提交验签数据，并通过handler返回结果
     * @param context
     * @param verifyData
     * @param orderFields
     * @param payType
     * @param handler
     */
    public static void reportVerifyResult(Context context, VerifyData verifyData, OrderFields orderFields, String payType, Handler handler, String orderJsonStr, long orderDbId){
        // Unlike requestVerify, the VerifyData arrives ready-built, and the order id and code come
        // from the server's OrderFields.
        Map<String, Object> data = new HashMap<>();
        data.put("userId", UserCache.getInstance().getUserId(context));
        data.put("token", UserCache.getInstance().getToken(context));
        data.put("payPlatform", payType);
        data.put("orderId", orderFields.getOrderId());
        data.put("orderCode", orderFields.getOrderCode());
        data.put("verifyData", verifyData);
        data.put("time", DateTimeUtil.currentTimestamp());
        data.put("lang", CommonUtils.getLanguage(context));
        data.put("edition", "TVGG1");

        BackendService backendService = new BackendService();
        ServiceData serviceData = backendService.requestService(context, ServicePath.UrlTypeEnum.PayVerify, data);
        // The request is sent even with a null handler, but then neither a message nor the
        // purchase analytics event is produced, since both sit inside this check.
        if (handler != null) {
            Message message = handler.obtainMessage();
            if (serviceData != null){
                message.what = serviceData.getStatus();
                message.obj = serviceData.getMsg();

                if(serviceData.getStatus() == 1){
                    // salePrice is a string that must parse as a number here, or Double.valueOf
                    // throws; the order's database id is sent as the last analytics argument, or
                    // an empty string when it is not positive.
                    double price = Double.valueOf(orderFields.getSalePrice());
                    AnalyticsUtils.logPurchase(FirebaseAnalytics.getInstance(context), price, orderFields.getCurrency(), payType, orderFields.getOrderCode(), orderDbId > 0 ? String.valueOf(orderDbId) : "");
                }
            }else{
                // 257 marks a null response for this caller, unlike the 4097 that cancelOrder
                // uses.
                message.what = 257;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on CachedThreadPool, so callbackHandler receives its message on the handler's own
     * thread, not on the pool thread.
     */
    public static void fetchGooglePublicKey(final Context context, final Handler callbackHandler){
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // fetchPayResource also saves the pay settings, so this call has that effect even
                // without a handler.
                ServiceData serviceData = fetchPayResource(context);
                if(callbackHandler == null){
                    return;
                }

                Message message = callbackHandler.obtainMessage();
                // Message codes: 1 with the key in obj; 4098 when the status is 1 but the fields
                // or the key are missing; the server status and message otherwise; 4097 when
                // nothing came back.
                if(serviceData != null){
                    if(1 == serviceData.getStatus()){
                        if(serviceData.getFields() != null){
                            if(!TextUtils.isEmpty(serviceData.getFields().getGooglePublicKey())){
                                message.obj = serviceData.getFields().getGooglePublicKey();
                                message.what = 1;
                            }else{
                                message.what = 4098;
                            }
                        }else{
                            message.what = 4098;
                        }
                    }else{
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }
                }else{
                    message.what = 4097;
                }
                callbackHandler.sendMessage(message);
            }
        });
    }
}
