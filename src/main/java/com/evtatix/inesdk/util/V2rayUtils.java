/*
 * Holds the process-wide state for starting and stopping a VPN tunnel that a bound background
 * service runs. bindService starts and binds V2RayVpnService, and the connection callback stores
 * the remote IIneService interface. connect checks the auth key and rule text, fills placeholders,
 * parses the rules and asks the system for VPN permission, ending in serviceStart. serviceStart
 * forwards the stored settings to the remote service, so the binding must have connected first.
 * Failures at any step reach the UI as broadcasts with key 32 and a numeric code.
 */
package com.evtatix.inesdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.IIneService;
import com.evtatix.inesdk.JNI;
import com.evtatix.inesdk.StartVPN;
import com.evtatix.inesdk.dto.Params;
import com.evtatix.inesdk.dto.V2rayConfig;
import com.evtatix.inesdk.service.V2RayServiceManager;
import com.evtatix.inesdk.service.V2RayVpnService;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Random;

public class V2rayUtils {

    public static final V2rayUtils INSTANCE = new V2rayUtils();

    private static final String TAG = "Utils";

    /**
     * Set only by connect, and used by onStartFail to send failure broadcasts.
     */
    private Context mContext = null;

    private int smallIcon = 0;

    private String activityName = "";

    private String title = "快帆正在运行中";

    private String content = "快帆正在运行中";

    private String channelId = "vpn";

    /**
     * JSON array of package names built by connect, or empty when no list is given; it is passed
     * unchanged to the remote start call.
     */
    private String appList = "";

    /**
     * Rule text after the port is randomised and the placeholders are filled; connect stores it
     * only once it parses and yields a server address.
     */
    private String ruleConfig = "";

    private boolean enableLocalDns = false;

    /**
     * Remote interface, set when the bound service connects and cleared on disconnect; every
     * remote call here checks it for null first.
     */
    private IIneService bgService = null;

    /**
     * Last running state read from the remote service; onStartFail clears it, so isOpenVPN reports
     * false after a failure unless a bound service refreshes it.
     */
    private boolean ineState = false;

    private V2rayUtils() {
    }

    @NotNull
    public final String packagePath(@NotNull Context context) {
        // Removes every occurrence of "files" from the files directory path, e.g.
        // /data/user/0/pkg/files becomes /data/user/0/pkg/.
        String original = context.getFilesDir().toString();
        return original.replace("files", "");
    }


    /**
     * Marks the tunnel as not running and sends the failure code and text to the UI under key 32.
     */
    private void onStartFail(int code, String message) {
        ineState = false;
        MessageUtil.INSTANCE.sendMsg2UI(mContext, 32, code, message);
    }

    /**
     * 根据用户授权结果启动VPN服务
     */
    public void serviceStart(int userSelect) {
        // Codes 6 and 7 each end the start with their own failure code. Any other value, such as
        // the 5 that connect passes when permission is already held, goes on to start.
        if (userSelect == 6) { //用户拒绝开启vpn

            LogRay.error(TAG, "userSelect=用户拒绝开启vpn");

            onStartFail(3025, "用户拒绝开启vpn");
            return;
        }

        if (userSelect == 7) { //系统授权对话框不存在

            LogRay.error(TAG, "userSelect=System ConfirmDialog Not Found Exception");

            onStartFail(3008, "System ConfirmDialog Not Found Exception");

            return;

        }


        // Needs the binding made by bindService; without it the start fails with code 3006.
        if (bgService != null) {

            try {

                LogRay.error(TAG, "serviceStart() bgService != null");

                bgService.start(appList, ruleConfig, smallIcon, activityName, title, content, channelId, enableLocalDns);

            } catch (RemoteException e) {

                LogRay.error(TAG, "serviceStart() bgService RemoteException = " + e.toString());

                onStartFail(3006, "INE服务初始化失败");

                e.printStackTrace();

            }
        } else {
            LogRay.error(TAG, "serviceStart() bgService 为空了");

            onStartFail(3006, "INE服务初始化失败");
        }

    }

    /**
     * Does nothing when no service is bound; stopMainService is passed to the remote stop as
     * given.
     */
    public final void stopVService(@NotNull Context context, boolean stopMainService) {
        if (bgService != null) {

            try {

                bgService.stop(stopMainService);

            } catch (RemoteException e) {

                LogRay.error(TAG, "serviceStop() exception!");

                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a channel with id "vpn" and returns that id; bindService uses it when the caller
     * gives no channel id. The local channelId hides the field, so the field changes only through
     * bindService's assignment.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(Context ctx) {
        LogRay.error(TAG, "V2RayServiceManager createNotificationChannel ");
        String channelId = "vpn";
        String channelName = "VPN Notification";
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.DKGRAY);
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // If the notification service is unavailable, no channel is created but the id is still
        // returned.
        NotificationManager service = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        return channelId;
    }


    /**
     * Callbacks for the binding made in bindService; they fill and clear bgService and seed
     * ineState from the service.
     */
    private class INEServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogRay.error(TAG, "==================service bind success=========================");

            if (service == null) {
                LogRay.error(TAG, "==================service == null=========================");
            }
            // AIDL asInterface returns null for a null binder, so the state read below is then
            // skipped.
            bgService = IIneService.Stub.asInterface(service);
            try {
                if (bgService != null) {
                    ineState = bgService.getState();
                    LogRay.error(TAG, "==================ineState=" + ineState);
                }
            } catch (RemoteException e) {
                LogRay.error(TAG, "==RemoteException = " + e.toString());
                e.printStackTrace();
            }
        }

        //service异常了才走这
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the interface makes later start, stop and state calls take their no-service
            // paths; the UI is told with code 3030.
            LogRay.error(TAG, "===================== -1 ====================");
            try {
                bgService = null;
            } catch (Exception e) {
                LogRay.error(TAG, "INEServiceConnection.onServiceDisconnected() exception!");
            }
            onStartFail(3030, "vpn异常断开");

        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {

        }


    }

    /**
     * Refreshes ineState from the service when one is bound. If none is bound or the call throws,
     * the last cached value is returned.
     */
    public boolean isOpenVPN(Context context) {
        LogRay.error(TAG, "=====isOpenVPN=====1===  ineState = " + ineState);

        if (bgService != null) {
            LogRay.error(TAG, "=====isOpenVPN=====2=== ineState = " + ineState);
            try {
                ineState = bgService.getState();
                LogRay.error(TAG, "=====isOpenVPN=====3=== ineState = " + ineState);

            } catch (RemoteException e) {
                LogRay.error(TAG, "=====isOpenVPN=====4===" + e.toString());
                e.printStackTrace();
            }
        }

        return ineState;
    }

    /**
     * Sets the logging flag for the running process and also stores it in preferences.
     */
    public final void switchLog(Context context, boolean isLog) {
        LogRay.IS_LOG = isLog;
        VPreferences.setBoolean(context, "aabbcc", isLog);
    }

    /**
     * Steps run in order, and each failure returns early after a UI broadcast. Action names are
     * scoped to the package, the auth key and rules are checked for emptiness, and the inbound
     * port is randomised. Placeholders are then filled by vpnType, and the rules must parse with a
     * non-empty server address before fields are stored and permission is requested.
     */
    public final void connect(Context context, String vpnType, String method, String password
            , String address, int port, String authKey, String token, String ruleConfig
            , List<String> appList, boolean enableLocalDns) {
        mContext = context;


        // Must come before any onStartFail below, since failure broadcasts use these package and
        // action names.
        AppConfig.ANG_PACKAGE = mContext.getPackageName();
        AppConfig.BROADCAST_ACTION_SERVICE = mContext.getPackageName() + ".action.service";
        AppConfig.BROADCAST_ACTION_ACTIVITY = mContext.getPackageName() + ".action.activity";

        JNI.getInstance().verified(mContext.getApplicationContext());
        if (TextUtils.isEmpty(authKey)) {
            onStartFail(3048, "authkey参数为空");
            return;
        }

        if (TextUtils.isEmpty(ruleConfig)) {
            onStartFail(3046, "RULE参数为空");
            return;
        }

        //将inbounds中的端口替换为1080~1088之间的随机端口
        try {
            // Takes the first "port" after "inbounds" up to the next comma and replaces every copy
            // of that text. Example: with port": 10808 and nextInt(9) giving 3, it becomes port":
            // 1083, so the range is 1080 to 1088. Any exception, such as substring throwing when
            // no comma follows, leaves the rules unchanged.
            int portStart = ruleConfig.indexOf("port", ruleConfig.indexOf("inbounds"));
            ruleConfig = ruleConfig.replace(ruleConfig.substring(portStart, ruleConfig.indexOf(",", portStart)), "port\": " + (1080 + new Random().nextInt(9)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Params params = null;

        // For SPEEDIN the auth key is decrypted through native code into Params, whose userId
        // fills ${userId}; ${os} is fixed to ANDROID and the rest come from the arguments. VLESS
        // fills only address and port, and any other type leaves the rules as given.
        if ("SPEEDIN".equalsIgnoreCase(vpnType)) {
            LogRay.error(TAG, "数据前");
            // A failed decrypt returns an empty string, which Gson parses to null, so that case
            // ends with code 3049.
            String decrypted = getDecrypted(authKey, false);
            LogRay.error(TAG, "数据解密后");
            try {
                params = new Gson().fromJson(decrypted, Params.class);
            } catch (Exception e) {
                LogRay.error(TAG, "数据解密 异常 " + e.toString());
                e.printStackTrace();
            }

            if (params == null) {
                onStartFail(3049, "authkey参数错误");
                return;
            }
            ruleConfig = ruleConfig.replace("${userId}", String.valueOf(params.getUserId())).replace("${token}", token).replace("${method}", method).replace("${password}", password).replace("${os}", "ANDROID").replace("${address}", address).replace("${port}", String.valueOf(port));

        } else if ("VLESS".equalsIgnoreCase(vpnType)) {
            ruleConfig = ruleConfig.replace("${address}", address).replace("${port}", String.valueOf(port));
        }

        V2rayConfig v2rayConfig = null;
        try {
            v2rayConfig = new Gson().fromJson(ruleConfig, V2rayConfig.class);
        } catch (Exception e) {
            LogRay.error(TAG, " 规则文件不可用 " + e.toString());
        }

        if (v2rayConfig == null) {
            onStartFail(3047, "RULE参数不可用");
            return;
        } else {
            LogRay.error(TAG, " 规则文件");
        }

        // An empty server address in the parsed rules ends with code 3050.
        String domainName = V2rayConfigUtil.getServerAddress(v2rayConfig);

        LogRay.error(TAG, " domainName " + domainName);

        if (TextUtils.isEmpty(domainName)) {
            onStartFail(3050, "address参数为空");
            return;
        }

        this.ruleConfig = ruleConfig;
        this.enableLocalDns = enableLocalDns;
        // DNS servers for the service manager come from the parsed rules, or null when the rules
        // have no dns block.
        V2RayServiceManager.dnsServers = v2rayConfig.dns != null ? v2rayConfig.dns.servers : null;

        if (appList != null && appList.size() > 0) {
            // Package names travel to the service as one JSON string, e.g. ["a.b","c.d"].
            this.appList = new Gson().toJson(appList);
        } else {
            this.appList = "";
        }

        // VpnService.prepare returns an intent while the user has not yet granted VPN permission,
        // and the StartVPN activity is then launched. A null result means permission is held, so
        // the start goes straight to serviceStart with 5.
        if (VpnService.prepare(mContext) != null) {
            Intent intent = new Intent(mContext, StartVPN.class); //提示用户对话框
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
        } else {
            LogRay.error(TAG, "intent == null");
            serviceStart(5); //已授权
        }

    }

    /**
     * Stores the notification settings that serviceStart later sends, then starts the service and
     * binds to it. bgService is set only once the connection callback runs, not when this method
     * returns.
     */
    public void bindService(Context context, int smallIcon, String activityName, String title, String content, String channelId) {
        if (context != null) {
            AppConfig.ANG_PACKAGE = context.getPackageName();
            AppConfig.BROADCAST_ACTION_SERVICE = context.getPackageName() + ".action.service";
            AppConfig.BROADCAST_ACTION_ACTIVITY = context.getPackageName() + ".action.activity";

            this.smallIcon = smallIcon;
            this.activityName = activityName;
            this.title = title;
            this.content = content;
            this.channelId = channelId;

            // On Android O and later, an empty channel id is replaced in the field by the "vpn"
            // channel created here.
            if (TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.channelId = createNotificationChannel(context);
            }
            Intent intent = new Intent(context, V2RayVpnService.class);
            // The action comes from a format string in Const, with the package name inserted.
            String service = String.format(Const.SERVICE, context.getPackageName());
            intent.setAction(service);
            intent.putExtra("smallIcon", smallIcon);
            intent.putExtra("activityName", activityName);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("channelId", channelId);
            // Android O and later require startForegroundService for a service started this way;
            // older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

            // The returned flag only says whether the bind request was accepted; the connection
            // itself arrives later in INEServiceConnection.
            boolean isBindService = context.bindService(intent, new INEServiceConnection(), Context.BIND_AUTO_CREATE);
            LogRay.error(TAG, "bindService = " + isBindService);
        } else {
            LogRay.error(TAG, "context is null,bind service fail ! ");
        }
    }

    /**
     * Catches Exception and also UnsatisfiedLinkError, the error raised when a native method
     * cannot be linked, so a failed native call yields an empty string.
     */
    public static String getEncrypted(String message, boolean type) {
        try {
            return JNI.getInstance().getEncrypt(message, type);
        } catch (Exception e) {
            LogRay.error(TAG, e.toString());
        } catch (UnsatisfiedLinkError e) {
            LogRay.error(TAG, e.toString());
        }
        return "";
    }

    /**
     * Returns "" on failure, the same as getEncrypted.
     */
    public static String getDecrypted(String message, boolean type) {
        // The same catches as getEncrypted apply, so a native failure returns an empty string
        // rather than throwing.
        try {
            return JNI.getInstance().getDecrypt(message, type);
        } catch (Exception e) {
            LogRay.error(TAG, e.toString());
        } catch (UnsatisfiedLinkError e) {
            LogRay.error(TAG, e.toString());
        }
        return "";
    }
}
