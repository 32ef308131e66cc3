/*
 * Sends the phone-binding and account requests to the back end and turns each JSON reply into a
 * typed ServerData. Every public method builds its parameters, resolves a URL and passes both to
 * request(). request() returns null on an empty reply or a parse failure, so every caller must
 * check for null. Calls tied to the account add the stored userId and token through userParams();
 * the others send only the common parameters.
 */
package cc.speedin.tv.major2.common;

import android.content.Context;

import cc.speedin.tv.major2.common.net.HttpApiClient;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.javaBean.Countries;
import cc.speedin.tv.major2.javaBean.ImageCode;
import cc.speedin.tv.major2.javaBean.ServerData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 手机绑定相关的服务器请求 (国家前缀, 图片验证码, 短信验证码, 绑定手机, 注销); replies come back
 * as ServerData with typed fields.
 */
public class CountryService {

    private static final String TAG = "CountryService";

    /** 国家及手机前缀列表 */
    private static final String COUNTRIES_PATH = "v4/utils/countries.do";
    /** 获取图片验证码 */
    private static final String IMAGE_CODE_PATH = "v4/utils/imageCode.do";
    /** 校验图片验证码 */
    private static final String VERIFY_IMAGE_CODE_PATH = "v4/utils/verifyImageCode.do";
    /** 发送短信验证码 */
    private static final String SEND_VERIFY_CODE_PATH = "v4/utils/sendVerifyCode.do";
    /** 绑定手机 */
    private static final String BIND_PHONE_PATH = "v4/user/account/bindPhone.do";

    /**
     * One Gson shared by all instances; it keeps no per-call state.
     */
    private static final Gson gson = new Gson();

    /**
     * Each CountryService owns its own client.
     */
    private final HttpApiClient netClient = new HttpApiClient();

    /**
     * Adds a slash only when the host lacks one: "base" plus COUNTRIES_PATH gives
     * "base/v4/utils/countries.do", and "base/" gives the same.
     */
    private String getUrl(Context context, String path) {
        String baseUrl = UserCache.getInstance().getServerHost(context);
        return baseUrl.endsWith("/") ? baseUrl.concat(path) : baseUrl.concat("/").concat(path);
    }

    /**
     * requestApi hands back the reply text directly, so this method returns only once the reply is
     * in. TypeToken.getParameterized builds the generic type for Gson; with Countries.class it
     * parses into ServerData<Countries>, and the reply's fields are typed from it.
     */
    private <T> ServerData<T> request(Context context, String url, Map<String, Object> params, Class<T> fieldsClass) {
        AppLogger.logDebug(TAG, "调用" + url + "接口");
        String response = netClient.requestApi(context, url, params);
        AppLogger.logDebug(TAG, url + "接口 服务器返回来的数据：" + response);
        // A null or empty reply gives null here, the same result as a parse failure.
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(response, TypeToken.getParameterized(ServerData.class, fieldsClass).getType());
        } catch (Exception e) {
            AppLogger.logError(TAG, "转换错误：" + e.getMessage());
            return null;
        }
    }

    /**
     * Takes a fresh copy of the common parameters and adds the stored identity: userId 0 and token
     * "" when no one is logged in.
     */
    private Map<String, Object> userParams(Context context) {
        Map<String, Object> params = ServicePath.buildCommonParams(context);
        params.put("userId", UserCache.getInstance().getUserId(context));
        params.put("token", UserCache.getInstance().getToken(context));
        return params;
    }

    /**
     * Needs no user identity, so it can run before login.
     */
    public ServerData<Countries> fetchCountries(Context context) {
        return request(context, getUrl(context, COUNTRIES_PATH), ServicePath.buildCommonParams(context), Countries.class);
    }

    public ServerData<ImageCode> getImageCode(Context context) {
        return request(context, getUrl(context, IMAGE_CODE_PATH), ServicePath.buildCommonParams(context), ImageCode.class);
    }

    /**
     * key and code are sent exactly as the caller gives them.
     */
    public ServerData<Object> verifyImageCode(Context context, String key, String code) {
        Map<String, Object> params = ServicePath.buildCommonParams(context);
        params.put("key", key);
        params.put("code", code);
        return request(context, getUrl(context, VERIFY_IMAGE_CODE_PATH), params, Object.class);
    }

    public ServerData<Object> sendVerifyCode(Context context, String prefix, String phone, String type) {
        Map<String, Object> params = ServicePath.buildCommonParams(context);
        params.put("prefix", prefix);
        params.put("phone", phone);
        params.put("type", type);
        return request(context, getUrl(context, SEND_VERIFY_CODE_PATH), params, Object.class);
    }

    /**
     * Sent with the user's identity, because the phone is bound to the logged-in account.
     */
    public ServerData<Object> bindPhone(Context context, String account, int loginType, String verifyCode, String prefix) {
        Map<String, Object> params = userParams(context);
        params.put("account", account);
        params.put("loginType", loginType);
        params.put("verifyCode", verifyCode);
        params.put("prefix", prefix);
        return request(context, getUrl(context, BIND_PHONE_PATH), params, Object.class);
    }

    /**
     * Unlike the other calls, the URL comes from ServicePath.getFullUrl, not from getUrl.
     */
    public ServerData<Object> logout(Context context) {
        return request(context, ServicePath.getFullUrl(context, ServicePath.UrlTypeEnum.Logout), userParams(context), Object.class);
    }

    /** 刷新用户信息 */
    public void refreshUserInfo(Context context) {
        // Passes the work to BackendService with a null second argument.
        BackendService.refreshUserGroup(context, null);
    }
}
