/*
 * Stores and clears the user, authority, client-config and pay data that server replies carry, all
 * in the default shared preferences through CommonUtils. It also builds the parameter maps for
 * login and for the QR-code identity. UserCache, VpnLineManager and PayHelper read these keys, so
 * a key renamed here must be renamed there too.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import cc.speedin.tv.major2.entity.ConnectParam;
import cc.speedin.tv.major2.entity.Fields;

/**
 * 用户与权限信息的保存: what the server's login, authority and config replies leave in the
 * preferences.
 */
public class AuthUtils {

    /**
     * Saves the user of a login or refresh reply. The group id is saved separately
     * (UserCache.setVipGroup), so that a refresh can see the group change. An empty password
     * keeps the saved one.
     */
    public static void saveUserInfo(Context context, Fields fields, String password) {
        // A null reply leaves every saved value as it was.
        if (fields == null) {
            return;
        }
        CommonUtils.saveLongPreference(context, "login_user_id", fields.getUserId());
        CommonUtils.saveStringPreference(context, "login_user_token", fields.getToken());
        CommonUtils.saveBooleanPreference(context, "user_is_vip", fields.isVip());
        CommonUtils.saveLongPreference(context, "user_vip_end_time", fields.getVipEndTime());
        // Only the first VIP group is kept. With none, "" is saved, and UserCache.getVipGroup then
        // reads it back as null.
        CommonUtils.saveStringPreference(context, "user_vip_groups",
                fields.getVipGroups() == null || fields.getVipGroups().isEmpty() ? "" : JsonUtils.toJson(fields.getVipGroups().get(0)));
        if (!TextUtils.isEmpty(password)) {
            UserCache.getInstance().setPassword(context, password);
        }
    }

    /**
     * Removes the user-bound keys. Other keys survive logout, among them vpn_free_authority_info,
     * user_login_state, server_dynamic_host and smart_models_enabled. commit() writes
     * synchronously, so reads right after this see the cleared values.
     */
    public static void clearUserData(Context context) {
        String[] keys = {"login_user_id", "login_user_token", "user_is_vip", "user_vip_end_time", "user_vip_groups",
                "user_vip_group_id", "user_vip_group_name", "login_user_pass", "login_user_name", "key_user_email", "KEY_USER_LOGIN_ACCOUNT",
                "vpn_authority_info", "next_time_authority_update"};
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public static void saveAuthority(Context context, Fields fields) {
        // Saves the whole Fields object. getAuthority parses it as ConnectParam, so only the names
        // the two classes share carry over.
        CommonUtils.saveStringPreference(context, "vpn_authority_info", JsonUtils.toJson(fields));
    }

    public static ConnectParam getAuthority(Context context) {
        // Nothing saved gives "", and fromJson turns that into null.
        return JsonUtils.fromJson(CommonUtils.getStringPreference(context, "vpn_authority_info", ""), ConnectParam.class);
    }

    /**
     * Parses the JSON it just saved back into a ConnectParam, so the caller gets what a later read
     * would give.
     */
    public static ConnectParam saveFreeAuthority(Context context, Fields fields) {
        String json = JsonUtils.toJson(fields);
        CommonUtils.saveStringPreference(context, "vpn_free_authority_info", json);
        return JsonUtils.fromJson(json, ConnectParam.class);
    }

    /**
     * Both authKey and token must be present. A null param, or an empty value for either, means no
     * usable authority.
     */
    public static boolean isParamValid(ConnectParam param) {
        return param != null && !TextUtils.isEmpty(param.getAuthKey()) && !TextUtils.isEmpty(param.getToken());
    }

    /** Client config: the auto-select line counts VpnLineManager reads, and the API host. */
    public static void saveServiceConfig(Context context, Fields fields) {
        CommonUtils.saveIntPreference(context, "autoConnectionLinesVip", fields.getAutoConnectionLinesVip());
        CommonUtils.saveIntPreference(context, "autoConnectionLinesFree", fields.getAutoConnectionLinesFree());
        CommonUtils.saveIntPreference(context, "autoConnectionLinesGroup", fields.getAutoConnectionLinesGroup());
        // An empty domain lets UserCache.getServerHost fall back to the built-in host.
        CommonUtils.saveStringPreference(context, "server_dynamic_host", fields.getDomain());
        CommonUtils.saveStringPreference(context, "pay_platforms", fields.getPayPlatforms());
    }

    /** The Google public key is kept encrypted, as PayHelper reads it. */
    public static void savePaySettings(Context context, Fields fields) {
        CommonUtils.saveStringPreference(context, "key_pay_google_public_key", CommonUtils.encryptString(fields.getGooglePublicKey(), false));
        // Records the update time in epoch milliseconds.
        CommonUtils.saveLongPreference(context, "key_pay_resource_update", System.currentTimeMillis());
    }

    /**
     * Starts from ServicePath's common parameters, not from this class's buildCommonParams, and
     * adds the login data. loginType is left out when empty.
     */
    public static Map<String, Object> buildLoginParams(Context context, String account, String password, String loginType) {
        Map<String, Object> params = ServicePath.buildCommonParams(context);
        params.put("account", account);
        params.put("password", password);
        if (!TextUtils.isEmpty(loginType)) {
            params.put("loginType", loginType);
        }
        params.put("os", "ANDROID");
        params.put("clientVersion", DeviceInfoUtils.getVersionName(context));
        params.put("edition", "TVGG1");
        params.put("deviceId", DeviceInfoUtils.getAndroidId(context));
        return params;
    }

    /** The client's identity, as the login QR code carries it. */
    public static Map<String, Object> buildCommonParams(Context context) {
        // A new map on each call, so callers may add to it freely. Logged out, it carries userId 0
        // and token "".
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserCache.getInstance().getUserId(context));
        params.put("token", UserCache.getInstance().getToken(context));
        params.put("os", "ANDROID");
        params.put("clientVersion", DeviceInfoUtils.getVersionName(context));
        params.put("edition", "TVGG1");
        return params;
    }

    public static boolean isSmartModelsEnabled(Context context) {
        // Off until it is switched on.
        return CommonUtils.getBooleanPreference(context, "smart_models_enabled", false);
    }

    public static void setSmartModelsEnabled(Context context, boolean enabled) {
        CommonUtils.saveBooleanPreference(context, "smart_models_enabled", enabled);
    }
}
