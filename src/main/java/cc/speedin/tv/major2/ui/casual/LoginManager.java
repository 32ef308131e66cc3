/*
 * Logs the device in anonymously on a pool thread. An email derived from device identifiers is
 * posted with a fixed password to UserLogin, and any status other than 1 or 119 triggers one retry
 * of the same parameters against CasualLogin. On 1 or 119 the session is stored and follow-up
 * refreshes start before the result is sent. The handler maps each Message code to a result for
 * the single LoginCallback held by this singleton.
 */
package cc.speedin.tv.major2.ui.casual;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

/**
 * 匿名登录管理器
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * 登录成功
     */
    public static final int CODE_SUCCESS = 1;

    /**
     * 获取设备信息异常
     */
    public static final int CODE_DEVICE_INFO_ERR = 0X101;

    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAILED = 0X102;

    private static LoginManager instance;
    /**
     * Read only when the handler delivers, not when the task starts, so a second login call before
     * the first finishes redirects both results to the new callback.
     */
    private LoginCallback callback;
    private LoginManager() {
    }

    /**
     * 依次用广告ID、ANDROID_ID、MAC地址生成登录邮箱，均不可用时返回空串
     */
    private static String buildUserEmail(Context context) {
        // The first usable identifier wins: a non-empty advertising ID such as abc returns abc
        // with the accounts suffix, and ANDROID_ID and MAC are never read.
        String googleAdvertisingId = DeviceInfoUtils.getAdvertisingId(context);
        if (!TextUtils.isEmpty(googleAdvertisingId)) {
            return googleAdvertisingId + "@accounts.example";
        }
        String androidId = DeviceInfoUtils.getAndroidId(context);
        // A fixed ANDROID_ID value is rejected case-insensitively, as are two fixed MAC values
        // below, which sends the lookup on to the next source.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId)) {
            return androidId + "@devices.example";
        }
        String macAddress = DeviceInfoUtils.getMacAddress(context);
        if (!TextUtils.isEmpty(macAddress) && !"020000000000".equalsIgnoreCase(macAddress)
                && !"020000000002".equalsIgnoreCase(macAddress)) {
            return macAddress + "@devices.example";
        }
        // An empty result makes login report 123 without sending any request.
        return "";
    }

    /**
     * The handler field is built when the singleton is constructed, so whichever thread calls this
     * first must have a Looper, and results are delivered on that thread.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    public void login(final Context context, LoginCallback callback) {
        this.callback = callback;
        Runnable runnable = () -> {
            // Exactly one sendMessage follows on every path: the early return for an empty email,
            // or the final send.
            Message msg = handler.obtainMessage();
            String email = getUserEmail(context);
            if (TextUtils.isEmpty(email)) {
                msg.what = 123;
                handler.sendMessage(msg);
                return;
            }

            // 用户登录
            BackendService login = new BackendService();
            Map<String, Object> params = AuthUtils.buildLoginParams(context, email, "111111", String.valueOf(4));
            ServiceData serviceData = login.requestServiceWithMsg(context, ServicePath.UrlTypeEnum.UserLogin, params, "用户登录");
            // A null response skips the CasualLogin fallback.
            if (serviceData == null) {
                msg.what = 123;
                msg.obj = context.getString(R.string.common_bad_net);
            } else {
                // 119 is stored like a success, but its own code reaches the callback so callers
                // can tell it from 1.
                if (serviceData.getStatus() == CODE_SUCCESS || serviceData.getStatus() == 119) {
                    msg.what = serviceData.getStatus();
                    onLoginSuccess(context, email, "111111", serviceData);
                } else {
                    // Any other status, e.g. 5, retries via CasualLogin; if that answers 5 too,
                    // msg.what is 5 and the handler's default branch reports CODE_LOGIN_FAILED.
                    BackendService loginOld = new BackendService();
                    ServiceData serviceDataOld = loginOld.requestServiceWithMsg(context, ServicePath.UrlTypeEnum.CasualLogin, params, "用户登录");
                    if (serviceDataOld != null) {
                        if (serviceDataOld.getStatus() == CODE_SUCCESS || serviceDataOld.getStatus() == 119) {
                            msg.what = serviceDataOld.getStatus();
                            onLoginSuccess(context, email, "111111", serviceDataOld);
                        } else {
                            msg.what = serviceDataOld.getStatus();
                            msg.obj = serviceDataOld.getMsg();
                        }
                    } else {
                        msg.what = 123;
                        msg.obj = context.getString(R.string.common_bad_net);
                    }
                }
            }
            handler.sendMessage(msg);
        };
        CachedThreadPool.execute(runnable);
    }

    /**
     * Runs on the pool thread before the result is sent, so login state, user info and the saved
     * email are in place when the callback fires.
     */
    private void onLoginSuccess(Context context, String email, String password, ServiceData serviceData) {
        UserCache.getInstance().setLoginState(context, 1);
        AuthUtils.saveUserInfo(context, serviceData.getFields(), password);
        CommonUtils.saveStringPreference(context, "key_user_email", email);
        // The ID is read back after saveUserInfo. Analytics login, module control and the key
        // download need it to be positive, while the VIP and line refreshes below run either way.
        long userId = UserCache.getInstance().getUserId(context);
        if (userId > 0) {
            SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));
            AnalyticsUtils.loginAndSetProfile(context);
            // 模块权限控制
            new BackendService().requestModuleControl(context);
            // 下载公钥
            PayHelper.fetchGooglePublicKey(context, null);
        }

        // VIP用户刷新授权
        if (serviceData.getFields().isVip()) {
            CommonUtils.refreshAuthority(context.getApplicationContext());
        }

        // 刷新线路信息
        VpnLineManager.getInstance().refreshLinesAsync(context.getApplicationContext());
    }

    /**
     * Returning true marks each message handled; with a null callback the result is dropped.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SUCCESS:
                    if (callback != null) {
                        callback.onResult(CODE_SUCCESS, "");
                    }
                    break;
                case 119:
                    if (callback != null) {
                        callback.onResult(119, "");
                    }
                    break;
                // 123: 设备信息获取失败或网络异常
                case 123:
                    if (callback != null) {
                        callback.onResult(CODE_DEVICE_INFO_ERR, "get device Info Err");
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onResult(CODE_LOGIN_FAILED, "登录失败");
                    }
                    break;
            }
            return true;
        }
    });

    static String getUserEmail(Context context) {
        return buildUserEmail(context);
    }

    /**
     * resultCode is CODE_SUCCESS, 119, CODE_DEVICE_INFO_ERR or CODE_LOGIN_FAILED; msg is empty for
     * both success codes.
     */
    public interface LoginCallback {
        void onResult(int resultCode, String msg);
    }
}
