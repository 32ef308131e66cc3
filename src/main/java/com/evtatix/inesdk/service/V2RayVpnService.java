/*
 * Runs the Android VPN tunnel for a V2Ray core and lets a bound client start and stop it. A client
 * binding with the package-specific action gets the IIneService binder: its start stores the
 * allowed-app list and local-DNS flag, then asks V2RayServiceManager to start the core, and
 * onCreate registers this service with that manager as its ServiceControl. startService turns a
 * setup string into a tunnel in setup, and sendFd passes the tunnel's descriptor over a local
 * socket on a background thread. Binder stop, onRevoke, stopService and a failed setup all end in
 * stopV2Ray, which clears isRunning and closes mInterface.
 */
package com.evtatix.inesdk.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.IIneService;
import com.evtatix.inesdk.R;
import com.evtatix.inesdk.util.Const;
import com.evtatix.inesdk.util.LogRay;
import com.evtatix.inesdk.util.MessageUtil;
import com.evtatix.inesdk.util.V2rayConfigUtil;
import com.evtatix.inesdk.util.V2rayUtils;
import com.evtatix.inesdk.util.VPreferences;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.SoftReference;
import java.util.List;

public class V2RayVpnService extends VpnService implements ServiceControl {
    /**
     * AIDL entry point returned from onBind only for the package-specific action; its calls arrive
     * on binder threads and go straight to the private methods below.
     */
    public final IIneService.Stub binder = new IIneService.Stub() {
        @Override
        public void start(String appListJson, String ruleConfig, int smallIcon, String activityName, String title, String content, String channelId, boolean enableLocalDns) {
            startVpn(appListJson, ruleConfig, smallIcon, activityName, title, content, channelId, enableLocalDns);
        }

        @Override
        public void stop(boolean stopMainService) {
            // Uses reason "stopService", so stopV2Ray also asks the manager to stop the core
            // rather than only telling the UI.
            stopV2Ray(stopMainService,"stopService");
        }

        @Override
        public boolean getState() {
            // True from the moment sendFd starts the hand-over, before the descriptor has actually
            // been delivered, until stopV2Ray clears it.
            return isRunning;
        }

        @Override
        public int getMode() {
            // Always reports mode 0; no other mode is handled here.
            return 0;
        }
    };
    private static final String TAG = "V2RayVpnService";
    /**
     * JSON array of package names saved by startVpn and read by setup; null or empty leaves the
     * tunnel open to every app.
     */
    private String appList = null;
    /**
     * Saved by startVpn; setup reads it to decide whether any DNS servers are added.
     */
    private boolean enableLocalDns = false;
    /**
     * Current tunnel; each setup closes it and replaces it with the result of establish, and
     * stopV2Ray closes it.
     */
    private ParcelFileDescriptor mInterface;
    public boolean isRunning = false;

    private void sendFd() {
        isRunning = true;
        LogRay.error(TAG," V2RayVpnService sendFd ");
        FileDescriptor fd = mInterface.getFileDescriptor();
        // The receiving end is a filesystem-namespace socket file named sock_path in the package
        // directory, so the receiver must have created it before one of the retries connects.
        String path = new File(V2rayUtils.INSTANCE.packagePath(getApplicationContext()),"sock_path").getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // retry with exponential backoff until the fd has been handed over
                int attempt = 0;
                while (true) {
                    try {
                        // Attempts wait 1s, 2s, 4s … 64s (1000 << attempt for attempt = 0..6), so at most
                        // seven tries and about 127s in total before the fd is dropped.
                        Thread.sleep(1000L << attempt);
                        try (LocalSocket localSocket = new LocalSocket()) {
                            localSocket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                            // Descriptors go out with the next write on the socket, so one data
                            // byte is written to carry them.
                            localSocket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                            localSocket.getOutputStream().write(42);
                        }
                        break;
                    } catch (Exception e) {
                        LogRay.error(TAG, " 发生了异常 ： " + e.toString());
                        if (attempt > 5) {
                            break;
                        } else {
                            attempt += 1;
                        }
                    }
                }
            }
        }).start();
    }

    private void setup(String setupArg) {
        LogRay.error(TAG," V2RayVpnService setup ");
        // A non-null intent means the user has not yet granted VPN consent; setup then returns
        // silently and no tunnel is built.
        Intent prepare = prepare(this);
        if (prepare != null) {
            return;
        }

        LogRay.error(TAG," V2RayVpnService setup 1");

        Builder builder = new Builder();
        String routingMode = VPreferences.getString(getApplicationContext(), "pref_routing_mode");
        LogRay.error(TAG," V2RayVpnService setup 2");
        // Entries are space-separated, with comma-separated fields; the first letter picks the
        // kind, e.g. "m,1500" calls setMtu(1500). A missing field, a non-numeric value or an empty
        // entry from doubled spaces throws out of setup before establish is reached.
        String[] entries = setupArg.split(" ");
        for (String entry : entries) {
            String[] fields = entry.split(",");
            // Unknown leading letters fall through every case and are ignored.
            switch (fields[0].charAt(0)) {
                case 'a':
                    builder.addAddress(fields[1], Integer.parseInt(fields[2]));
                    break;
                case 'd':
                    // Without local DNS, 'd' entries are dropped entirely.
                    if (this.enableLocalDns) {
                        builder.addDnsServer(fields[1]);
                        break;
                    } else {
                        break;
                    }
                case 'm':
                    builder.setMtu(Short.parseShort(fields[1]));
                    break;
                case 'r':
                    // In routing modes "1" and "3" the given routes are not used: an IPv6 "::"
                    // entry becomes 2000::/3, and any other route entry adds the whole
                    // bypass_private_ip_address list, each item parsed as "address/prefix". Two
                    // such entries add that list twice.
                    if ("1".equalsIgnoreCase(routingMode) || "3".equalsIgnoreCase(routingMode)) {
                        if ("::".equalsIgnoreCase(fields[1])) {
                            builder.addRoute("2000::", 3);
                            break;
                        } else {
                            for (String bypassRoute : getResources().getStringArray(R.array.bypass_private_ip_address)) {
                                String[] routeParts = bypassRoute.split("/");
                                builder.addRoute(routeParts[0], Integer.parseInt(routeParts[1]));
                            }
                            break;
                        }
                    } else {
                        // In any other mode, including an unset preference, each route is added
                        // exactly as given by address and prefix length.
                        builder.addRoute(fields[1], Integer.parseInt(fields[2]));
                        break;
                    }
                case 's':
                    builder.addSearchDomain(fields[1]);
                    break;
            }
        }
        LogRay.error(TAG," V2RayVpnService setup 3");
        // With local DNS on, DNS servers listed by the manager are added as well, but only those
        // that are plain IP addresses; host names are skipped.
        if (this.enableLocalDns) {
            List<Object> list = V2RayServiceManager.dnsServers;
            if (list != null) {
                for (Object obj : list) {
                    String dnsServer = obj.toString();
                    if (V2rayConfigUtil.isPureIpAddress(dnsServer)) {
                        LogRay.error(TAG, "配置文件中的dns " + dnsServer);
                        builder.addDnsServer(dnsServer);
                    }
                }
            }
        }
        LogRay.error(TAG," V2RayVpnService setup 4");
        // The session name is taken from the stored config name preference.
        builder.setSession(VPreferences.getString(getApplicationContext(), "pref_v2ray_config_name"));
        // Restricting to allowed apps switches the tunnel from all apps to only the listed ones;
        // an empty or missing list keeps the Android default of routing every app.
        if (!TextUtils.isEmpty(appList)) {
            List<String> appListDecode = new Gson().fromJson(appList,new TypeToken<List<String>>(){}.getType());


            for (String addApp : appListDecode) {
                LogRay.error(TAG, " 被代理的app " + addApp);
                try {
                    // A package that is not installed throws and is skipped, so the remaining apps
                    // are still added.
                    builder.addAllowedApplication(addApp);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        LogRay.error(TAG," V2RayVpnService setup 5");
        try {
            // The previous tunnel is closed before a new one is established; on the first setup
            // there is none yet and the exception is swallowed.
            mInterface.close();
        } catch (Exception e) {
        }
        LogRay.error(TAG," V2RayVpnService setup 6");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Marking the tunnel unmetered is only available from Android 10.
            builder.setMetered(false);
        }
        LogRay.error(TAG," V2RayVpnService setup 7");
        try {
            mInterface = builder.establish();
            // establish() gives null when the app is not prepared: nothing to hand over then.
            if (mInterface != null) sendFd();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed establish stops the core and closes the tunnel but leaves the service
            // itself running.
            stopV2Ray(false,"setup");
        }

    }

    /**
     * Fields must be stored before the manager starts the core, since setup later reads them when
     * the tunnel is built.
     */
    private void startVpn(String appList, String ruleConfig, int smallIcon, String activityName, String title, String content, String channelId, boolean enableLocalDns) {
        LogRay.error(TAG," V2RayVpnService startVpn 开始启动VPN " );
        this.appList = appList;
        this.enableLocalDns = enableLocalDns;
        V2RayServiceManager.INSTANCE.startV2rayPoint(ruleConfig,smallIcon,activityName, title,content,channelId, enableLocalDns);
    }

    private void stopV2Ray(boolean stopMainService,String reason) {
        LogRay.error(TAG,"stopV2Ray position: 1 " + reason + "  isRunning=" + isRunning);
        // A stop acts while the tunnel or the core runs (the core may run before any tunnel is
        // up); repeated stops are no-ops.
        if(!isRunning && !V2RayServiceManager.v2rayPoint.isRunning()){
            return;
        }
        isRunning = false;


        LogRay.error(TAG,"stopV2Ray position: 2 " + reason );

        // Reason "shutdown" comes from stopService; it only tells the UI the disconnect succeeded,
        // while every other reason asks the manager to stop the core.
        if("shutdown".equals(reason)){
            MessageUtil.INSTANCE.sendMsg2UI(this,41,Const.ErrorCode.INE_DISCONNECT_SUCCESS,"vpn断开成功");
        }else{
            V2RayServiceManager.INSTANCE.stopV2rayPoint(reason);
        }
        // Only when stopMainService is true does the service also leave the foreground and stop itself;
        // otherwise just the tunnel is closed.
        if(stopMainService){
            stopSelf();
            try {
                mInterface.close();
            } catch (Exception e) {
                LogRay.error(TAG,"==========stopSelf()=====1======="+e.toString());
            }
            stopSelf();
            stopForeground(true);
            LogRay.error(TAG,"==========stopSelf()============");
        }else{
            try {
                mInterface.close();
            } catch (Exception e) {
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();


        // Fills the package name into Const.SERVICE; the action check below compares against this
        // result.
        Const.SERVICE = String.format(Const.SERVICE, getPackageName());
        AppConfig.ANG_PACKAGE = getPackageName();
        AppConfig.BROADCAST_ACTION_SERVICE = getPackageName() + ".action.service";
        AppConfig.BROADCAST_ACTION_ACTIVITY = getPackageName() + ".action.activity";


        // The system binds with the standard VPN action and must get the VpnService binder; any
        // action other than the two known ones gets null.
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            LogRay.error(TAG,"VpnService.SERVICE_INTERFACE.equals(action) == true");
            return super.onBind(intent);
        }
        if (Const.SERVICE.equals(action)) {
            LogRay.error(TAG,"Action.SERVICE.equals(action) == true");
            return this.binder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is switched by the boolean preference "aabbcc", off by default, and is read
        // again on every start command.
        LogRay.IS_LOG = VPreferences.getBoolean(getApplicationContext(), "aabbcc", false);
        LogRay.error(TAG," V2RayVpnService onCreate ");
        // Held through a SoftReference so the manager does not keep the service alive on its own.
        V2RayServiceManager.INSTANCE.setServiceControl(new SoftReference<>(this));
    }

    @Override
    public void onDestroy() {
        LogRay.error(TAG," V2RayVpnService onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogRay.error(TAG," V2RayVpnService onLowMemory ");
        super.onLowMemory();
    }

    @Override
    public void onRevoke() {
        LogRay.error(TAG," V2RayVpnService onRevoke ");
        // Revocation by the user or another VPN closes the tunnel and stops the core, but the
        // service stays.
        stopV2Ray(false,"onRevoke");
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogRay.IS_LOG = VPreferences.getBoolean(getApplicationContext(), "aabbcc", false);
        LogRay.error(TAG," V2RayVpnService onStartCommand flags="+flags+"  startId="+startId);
        LogRay.error(TAG,"==============onStartCommand==========");
        AppConfig.ANG_PACKAGE = getPackageName();
        AppConfig.BROADCAST_ACTION_SERVICE = getPackageName() + ".action.service";
        AppConfig.BROADCAST_ACTION_ACTIVITY = getPackageName() + ".action.activity";
        // START_STICKY restarts may deliver a null intent, so the notification is only raised when
        // an intent is present.
        if (intent != null) {
            int smallIcon = intent.getIntExtra("smallIcon",0);
            String activityName = intent.getStringExtra("activityName");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String channelId = intent.getStringExtra("channelId");
            // All four strings and a non-zero icon are required; with any missing the service is
            // not moved to the foreground here.
            if(channelId != null && content != null && title != null && activityName != null && smallIcon != 0){
                try {
                    LogRay.error(TAG,"==============onStartCommand====sendNotify======");
                    sendNotify(smallIcon,activityName,title,content,channelId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void sendNotify(int smallIcon,String activityName,String title,String content,String channelId){
        // 弹出通知
        try {
            Intent intent = new Intent().setComponent(new ComponentName(this, activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required for pending intents on recent Android versions; request
            // code 0 with FLAG_UPDATE_CURRENT reuses and refreshes a single pending intent.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification;
            // From Android 8 notifications need a channel, so the compat builder takes channelId;
            // older versions use the framework builder without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建 NotificationCompat.Builder 对象
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                        .setTicker(title)
                        .setContentText(content)
                        .setContentIntent(pi)
                        //设置系统通知显示时间
                        .setWhen(System.currentTimeMillis())
                        //设置通知小ICON
                        .setSmallIcon(smallIcon)
                        //设置通知大ICON
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), smallIcon))
                        //创建点击通知自动清除通知
                        .setAutoCancel(true)
                        //创建通知常驻后台
                        .setOngoing(true);
                notification = builder.build();
            } else {
                notification = new Notification.Builder(this)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(smallIcon)
                        .setContentIntent(pi)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true)
                        .build();
                notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            }
            // Notification id 1 is used for the foreground notification; failures are logged and
            // the service keeps running in the background.
            startForeground(1, notification);
        } catch (Exception e) {
            LogRay.error(TAG, "startForeground--->" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void startService(@NotNull String setupArg) {
        LogRay.error(TAG," V2RayVpnService startService parameters = " +setupArg);
        // Setup string format is the one parsed in setup.
        setup(setupArg);
    }

    @Override
    public void stopService() {
        LogRay.error(TAG," V2RayVpnService stopService ");
        // Stops with reason "shutdown", so only the UI is notified and the service is not stopped.
        stopV2Ray(false,"shutdown");
    }

    @Override
    public Boolean vpnProtect(int fd) {
        // Protected sockets bypass the tunnel, which keeps the core's own outbound traffic from
        // looping back into it.
        return this.protect(fd);
    }

    @Override
    @NotNull
    public Service getService() {
        LogRay.error(TAG," V2RayVpnService getService ");
        return this;
    }

}
