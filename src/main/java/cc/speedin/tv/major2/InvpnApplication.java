/*
 * Performs process-wide setup once, when the application starts. onCreate stores the singleton,
 * decides whether the device is a phone, and creates the silent VPN notification channel. It then
 * initialises the ad, Umeng and SensorsData SDKs and the network pinger, in that order.
 * SplashActivity later reads the static isPhone flag and CHANNEL_ID, and calls
 * ensureNotificationChannel before binding the VPN service. getTracker lazily builds one Google
 * Analytics tracker that all callers share.
 */
package cc.speedin.tv.major2;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cc.speedin.tv.major2.common.util.AppConstants;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.net.test.NetPinger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.evtatix.ad.AdManager;
import com.evtatix.ad.AdShownTracker;
import com.evtatix.encryption.jni.JNI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvpnApplication extends Application {
    private static final String TAG = InvpnApplication.class.getSimpleName();
    public static Boolean isEnabled = false;
    /**
     * Holds false until onCreate runs the screen-size check; read by the ad SDK setup and by
     * SplashActivity.
     */
    public static boolean isPhone = false;
    /**
     * This ID is handed to the VPN service binding in SplashActivity, so the channel must exist
     * under it before notifications are posted on API 26 and later.
     */
    public static String CHANNEL_ID = "vpn";
    private static String CHANNEL_NAME = "VPN 通知";
    private static InvpnApplication instance;
    private Tracker tracker;

    /**
     *     * 创建通知渠道-适配8.0以上
     *     * @param notificationManager
     *    
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager notificationManager) {
        // IMPORTANCE_HIGH with sound and lights off and a one-entry vibration pattern of 0 ms
        // gives a prominent but silent channel.
        NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        androidChannel.setSound(null, null);
        //闪光
        androidChannel.enableLights(false);
        long[] vibrate = new long[]{0};
        androidChannel.setVibrationPattern(vibrate);
        // 注册通道
        notificationManager.createNotificationChannel(androidChannel);

    }


    public static void ensureNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26, so older releases skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(notificationManager);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for code that runs during the SDK setup below.
        instance = this;
        // Must come before initAdSdk, which passes isPhone to AdManager.init.
        isPhone = DeviceTypeChecker.isPhone(this);
        AppLogger.logDebug(TAG, "是手机吗 ：" + isPhone);

        ensureNotificationChannel(getApplicationContext());

        initAdSdk();
        initUmeng();
        initSensorsData();
        NetPinger.init(false);
    }

    private void initAdSdk() {
        JNI.getInstance().verified(getApplicationContext());
        // The parent of the cache directory is the app's data directory.
        final String dataDir = getCacheDir().getParent();
        // The format pattern is overwritten by its result, so after this line the field holds a
        // finished path rather than a pattern.
        AppConstants.DB_PATH_FORMAT = String.format(AppConstants.DB_PATH_FORMAT,
                dataDir);
        JNI.getInstance().verified(getApplicationContext());


        // "TVGG1" is the same edition string sent as a SensorsData super property below.
        AdManager.init(getApplicationContext(), "TVGG1", isPhone);
        AdManager.setDebug(BuildConfig.DEBUG);
        // The ad server base URL can be overridden through the speedin.server system property;
        // otherwise the built-in default is used.
        AdManager.setBaseUrl(System.getProperty("speedin.server", "http://ws.adserver.example/"));

        // The ad tracker gets a user ID only for a logged-in user; otherwise none is set here.
        if (UserCache.getInstance().isLoggedIn(getApplicationContext())) {
            AdShownTracker.getInstance().setUserId(UserCache.getInstance().getUserId(getApplicationContext()));
        }
    }

    private void initSensorsData() {
        final String SA_SERVER_URL = ServicePath.getPath(ServicePath.UrlTypeEnum.SaServer);

        final SensorsDataAPI.DebugMode debugMode;
        // BuildConfig.DEBUG is false in this release build, so DEBUG_OFF is chosen and events are
        // sent without debug mode.
        if (BuildConfig.DEBUG) {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
        } else {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        }
        // This first call registers the server URL and the debug mode. The later
        // sharedInstance(this) calls reuse this instance.
        SensorsDataAPI.sharedInstance(this, SA_SERVER_URL, debugMode);

        try {
            // Super properties are attached to every later event. If put throws, none are
            // registered, but the auto-tracking below is still enabled.
            JSONObject properties = new JSONObject();
            properties.put("is_vip", UserCache.getInstance().isVip(getApplicationContext()));
            properties.put("iso_code", DeviceInfoUtils.getSimCountryIsoSafe(getApplicationContext()));
            properties.put("$os", "Android_TV");
            properties.put("edition", "TVGG1");
            SensorsDataAPI.sharedInstance(this).registerSuperProperties(properties);
            AppLogger.logDebug(TAG, "sensor registerSuperProperties");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Auto-tracking covers app start, app end, screen views and clicks.
        List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
        SensorsDataAPI.sharedInstance(this).enableAutoTrack(eventTypeList);
    }

    private void initUmeng() {
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMGameAgent.init(this);

        MobclickAgent.setDebugMode(BuildConfig.DEBUG);
        // Crash capture is turned on so uncaught exceptions are reported to Umeng.
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * share one tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
        }

        return tracker;
    }

    public static InvpnApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }
}
