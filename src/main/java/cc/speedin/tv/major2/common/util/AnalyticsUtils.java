/*
 * Collects device, user and app attributes and sends them as SensorsData events or profile
 * updates, plus one Firebase purchase event. Most event senders fill a Map and pass it to track,
 * which copies the entries into a JSONObject and hands it to the shared SensorsData instance.
 * reportSmartModelLogs does the same work on a pooled thread after turning newline-separated JSON
 * records into a list. Device facts come from DeviceInfoUtils, and login and VIP state come from
 * UserCache. loginAndSetProfile logs in with the user id before it sets profile properties.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.entity.SmartModelLog;
import cc.speedin.tv.major2.entity.VpnLineName;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds event and profile properties and sends them to SensorsData or Firebase. JSON errors are
 * swallowed or only logged.
 */
public class AnalyticsUtils {
    static private final String TAG = "AnalyticsUtils";

    // Event names
    public static final String GENERATE_ORDER = "GenerateOrder";
    public static final String GENERATE_ORDER_DETAIL = "GenerateOrderDetail";
    public static final String ENTER_PAYMENT_PAGE = "EnterPaymentPage";
    public static final String CONFIRM_PAYMENT = "ConfirmPayment";
    public static final String FIRST_START_APP = "FirstStartApp";
    public static final String START_CONNECT_VPN = "StartConnectVPN";
    public static final String CHECK_NETWORK = "CheckNetwork";
    public static final String AUTOMATIC_DETECTION_NETWORK = "AutomaticDetectionNetwork";
    public static final String END_CONNECT_VPN = "EndConnectVPN";
    public static final String FAIL_REQUEST_LINE = "FailRequestLine";
    public static final String OPERATE_RULES = "OperateRules";
    public static final String VIP_GENERATE_ORDER = "VIPGenerateOrder";
    public static final String VIP_CONFIRM_PAYMENT = "VIPConfirmPayment";
    public static final String RECHARGE_GOODS_PAGE = "RechargeGoodsPage";
    public static final String RECHARGE_GENERATE_ORDER = "RechargeGenerateOrder";
    public static final String RECHARGE_CONFIRM_PAYMENT = "RechargeConfirmPayment";
    public static final String RECHARGE_CANCEL_ORDER = "RechargeCancelOrder";
    public static final String FAIL_DOWNLOAD_RULES_FILE = "FailDownloadRulesFile";
    public static final String API_REQUEST = "ApiRequest";
    public static final String VPN_ENABLE_CHECK = "VPNEnableCheck";

    /**
     * Returns a new mutable map on each call, so a caller can add event-specific keys before
     * passing it to track.
     */
    public static Map<String, Object> getUserProperties(Context context) {
        Map<String, Object> userProperties = new HashMap<>();
        userProperties.put("$network_type", DeviceInfoUtils.getNetworkType(context));
        userProperties.put("$os", "Android_TV");
        userProperties.put("$os_version", DeviceInfoUtils.getOsVersion(context));
        userProperties.put("$app_version", DeviceInfoUtils.getVersionName(context));
        // The value is three-way: -1 when not logged in, 1 for a logged-in VIP, and 0 for a
        // logged-in non-VIP.
        int isVip = UserCache.getInstance().isLoggedIn(context) ? (UserCache.getInstance().isVip(context) ? 1 : 0) : -1;
        userProperties.put("is_vip", isVip);
        return userProperties;
    }

    /**
     * Province and city are always sent as empty strings. promo_platform_code comes from the
     * UMENG_CHANNEL manifest meta-data, with 100000000 when that entry is absent. A JSONException
     * partway through returns the object filled up to that point.
     */
    public static JSONObject getInitialUserProfile(Context context, boolean isFirstTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("$is_first_time", isFirstTime);
            jsonObject.put("$manufacturer", DeviceInfoUtils.getManufacturer());
            jsonObject.put("$model",DeviceInfoUtils.getDeviceModel());
            jsonObject.put("iso_code", DeviceInfoUtils.getSimCountryIsoSafe(context));
            jsonObject.put("$province","");
            jsonObject.put("$city", "");
            jsonObject.put("promo_platform_code", AppStateUtils.getMetaDataString(context, "UMENG_CHANNEL", "100000000"));
            jsonObject.put("package_name",context.getPackageName());
            jsonObject.put("lang", Locale.getDefault().toString());
        } catch (JSONException e){
        }
        return jsonObject;
    }

    /**
     * Returns the name of the first non-null entry whose language equals zh_cn, ignoring case. For
     * example, entries [en:"A", ZH_CN:"B"] give "B". A null or empty list, or no match, gives "".
     */
    public  static  String getChineseLineName(List<VpnLineName> lineNames)  {
        if(lineNames==null || lineNames.size()==0) {
            return  "";
        }
        for (VpnLineName name:lineNames) {
            if(name!=null && name.getLanguage()!=null && name.getLanguage().equalsIgnoreCase("zh_cn") ) {
                return  name.getName();
            }
        }
        return  "";
    }

    public static void loginAndSetProfile(Context context) {
        SensorsDataAPI sensorsDataSDK = SensorsDataAPI.sharedInstance(context);
        // The numeric user id is turned into text because the SDK login takes a string id.
        sensorsDataSDK.login(String.valueOf(UserCache.getInstance().getUserId(context)));
        try {
            JSONObject properties = new JSONObject();
            properties.put("iso_code", DeviceInfoUtils.getSimCountryIsoSafe(context));
            properties.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(context));
            properties.put("$app_version", DeviceInfoUtils.getVersionName(context));
            properties.put("promo_platform_code", AppStateUtils.getMetaDataString(context, "UMENG_CHANNEL", "100000000"));
            String userEmail = CommonUtils.getStringPreference(context, "key_user_email", "");
            // $name is added only when an email is stored, so no empty name is sent.
            if (!TextUtils.isEmpty(userEmail)) {
                properties.put("$name", userEmail);
            }
            AppLogger.logDebug(TAG, "profile:" + properties.toString());
            sensorsDataSDK.profileSet(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative ids are skipped. Any other id that fails to resolve, such as 0, is caught and
     * leaves msg empty, and showAlert then drops it, so no event is sent.
     */
    public static void showStringResAlert(int resId) {
        if (resId < 0) return;
        String msg = "";
        try {
            msg = InvpnApplication.getInstance().getString(resId);
        } catch (Exception e) {
        }
        showAlert(msg);
    }

    /**
     * Nothing is shown on screen; the text is recorded as an AlertWords event using the
     * application instance as context. A null or empty text sends nothing.
     */
    public static void showAlert(String text) {
        if (TextUtils.isEmpty(text))
            return;
        Map<String, Object> properties = new HashMap<>();
        properties.put("msg", text);
        track(InvpnApplication.getInstance(), "AlertWords", properties);
    }

    /**
     * analytics must be non-null. Null strings are stored in the bundle as they are, and value
     * goes to the standard VALUE parameter next to the currency.
     */
    public static void logPurchase(FirebaseAnalytics analytics, double value, String currency, String payPlatform, String orderId, String coupon) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString("pay_platform", payPlatform);
        bundle.putString("order_code", orderId);
        bundle.putString(FirebaseAnalytics.Param.COUPON, coupon);
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    public static void logAlertPopupClick(Context context, String page, String msg) {
        // Returns early on a null context; page and msg are passed through even when null.
        if (context == null) return;
        Map<String, Object> properties = new HashMap<>();
        properties.put("page_title", page);
        properties.put("msg", msg);
        track(context, "AlertPopupClick", properties);
    }

    public static void logAlertPopup(Context context, String page) {
        if (context == null) return;
        Map<String, Object> properties = new HashMap<>();
        properties.put("page_title", page);
        track(context, "AlertPopup", properties);
    }

    /**
     * Any null argument drops the event without a log. A null map value makes JSONObject.put
     * remove that key, so it is simply absent from the event. A JSONException, such as from a NaN
     * double, abandons the whole event and is only logged at debug level.
     */
    public static void track(Context context, String eventName, Map<String, Object> properties) {
        if (context == null || eventName == null || properties == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                jsonObject.put(key, properties.get(key));
            }
            AppLogger.logDebug(TAG, "sensor Data:" + jsonObject.toString());
            SensorsDataAPI sensorsDataSDK = SensorsDataAPI.sharedInstance(context);
            sensorsDataSDK.track(eventName, jsonObject);
        } catch (JSONException e) {
            AppLogger.logDebug(TAG, "sensor 数据错误");
        }
    }

    /**
     * Runs on the cached thread pool so that parsing and tracking stay off the caller's thread.
     * logs must be non-null, because length() is called inside the worker.
     */
    public static void reportSmartModelLogs(final Context context, final String logs) {
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The input is expected to be one JSON object per line. The startsWith check runs
                // before trim, so leading whitespace makes the whole input be skipped.
                if(logs.length() > 0 && logs.startsWith("{")){
                    // Joining lines with commas and wrapping them in brackets makes a JSON array;
                    // for example "{a}\n{b}\n" trims to "{a}\n{b}" and becomes "[{a},{b}]".
                    String log = "[" + logs.trim().replaceAll("\n", ",") + "]";
                    AppLogger.logDebug("#####", "log=" + log);
                    List<SmartModelLog> dataList = JsonUtils.fromJsonToList(log, SmartModelLog[].class);
                    if(dataList != null && dataList.size() > 0){
                        try {
                            for(SmartModelLog data : dataList){
                                JSONObject jsonObject = new JSONObject();
                                // Dashes, colons and T are stripped, so yyyy-MM-ddTHH:mm:ss
                                // becomes yyyyMMddHHmmss. session_id then drops the last two
                                // characters, which are the seconds in that format.
                                String s = data.getTimestamp().replaceAll("-", "").replaceAll(":", "").replaceAll("T", "");
                                String line = data.getLine();
                                String port = line.substring(line.indexOf(":") + 1 , line.length());
                                jsonObject.put("session_id", s.substring(0, s.length() - 2));
                                jsonObject.put("domain", data.getTarget());
                                jsonObject.put("domainip", data.getTarget2());
                                jsonObject.put("line", line.substring(0, line.indexOf(":")));
                                jsonObject.put("port", Integer.valueOf(port));
                                jsonObject.put("delay", data.getDelay());
                                // is_chosen is true only when first equals 1.
                                jsonObject.put("is_chosen", data.getFirst() == 1);
                                // Sends one AutoChoseTest event per record. A JSONException stops
                                // the rest of the records.
                                SensorsDataAPI.sharedInstance(context).track("AutoChoseTest", jsonObject);
                                AppLogger.logDebug("#####", "--->" + jsonObject.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // A parse result that is null or empty is only logged; nothing is sent.
                        AppLogger.logDebug("#####", "================== error =================");
                    }

                }
            }
        });
    }


}
