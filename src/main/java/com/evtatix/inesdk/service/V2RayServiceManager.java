/*
 * Singleton that drives one native IneInstance VPN engine on behalf of an Android service, which
 * it reaches through a static SoftReference<ServiceControl>. setServiceControl stores that
 * reference and, when a Service is reachable, gives the engine the package path, the native
 * library directory and the gomobile context. startV2rayPoint and stopV2rayPoint then start or
 * shut down the engine and report results to the UI through MessageUtil. The engine calls back
 * into V2RayCallback, which starts the service with a setup argument, asks it to protect sockets,
 * or stops it on certain codes. The start, stop, notify and cancel paths do nothing while the
 * reference, its referent or its Service is null.
 */
package com.evtatix.inesdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.evtatix.inesdk.util.Const;
import com.evtatix.inesdk.util.LogRay;
import com.evtatix.inesdk.util.MessageUtil;
import com.evtatix.inesdk.util.V2rayUtils;

import go.Seq;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ine.IneDelegate;
import ine.IneInstance;

import java.lang.ref.SoftReference;
import java.util.List;

public class V2RayServiceManager {
    public static List<Object> dnsServers = null;
    private static final int NOTIFICATION_ICON_THRESHOLD = 3000;
    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_PENDING_INTENT_CONTENT = 0;
    private static final int NOTIFICATION_PENDING_INTENT_STOP_V2RAY = 1;
    @Nullable
    public static SoftReference<ServiceControl> serviceControl = null;
    private static final String TAG = "V2RayServiceManager";
    private NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotificationManager = null;
    @NotNull
    public static final IneInstance v2rayPoint;
    public static final V2RayServiceManager INSTANCE;

    static {
        LogRay.error(V2RayServiceManager.class.getSimpleName(), "V2RayServiceManager 静态代码块初始化");
        // INSTANCE is assigned before the IneInstance is built, so any callback reaching
        // V2RayCallback finds it set. The engine keeps this one callback for its whole life.
        INSTANCE = new V2RayServiceManager();
        v2rayPoint = new IneInstance(new V2RayCallback());
    }

    /** Arguments go to sendNotify in this order. */
    private final void showNotification(int smallIcon, String activityName, String title, String content, String channelId) {
        // Forwards to ServiceControl.sendNotify only while a control with a Service exists;
        // otherwise the notification is silently skipped.
        LogRay.error(TAG, "V2RayServiceManager showNotification ");
        if (serviceControl != null && serviceControl.get() != null && serviceControl.get().getService() != null) {
            serviceControl.get().sendNotify(smallIcon, activityName, title, content, channelId);
        }
    }

    @Nullable
    public SoftReference<ServiceControl> getServiceControl() {
        return serviceControl;
    }

    public final void cancelNotification() {
        LogRay.error(TAG, "V2RayServiceManager cancelNotification ");
        if (serviceControl != null && serviceControl.get() != null && serviceControl.get().getService() != null) {
            // stopForeground(true) also removes the notification. mBuilder is cleared only when a
            // Service was reachable.
            serviceControl.get().getService().stopForeground(true);
            this.mBuilder = null;
        }
    }

    @NotNull
    public final IneInstance getV2rayPoint() {
        return v2rayPoint;
    }

    public final void setServiceControl(@Nullable SoftReference<ServiceControl> softReference) {
        Context applicationContext;
        LogRay.error(TAG, "V2RayServiceManager setServiceControl ");
        serviceControl = softReference;
        ServiceControl control;
        Service service;
        // The chained assignments resolve the control and the Service once. Any null link leaves
        // applicationContext null, so the engine setup below is skipped.
        if (softReference == null || (control = softReference.get()) == null || (service = control.getService()) == null) {
            applicationContext = null;
        } else {
            applicationContext = service.getApplicationContext();
        }
        if (applicationContext != null) {
            // The native library directory gets a trailing slash. startV2rayPoint does nothing
            // until this method has stored a control whose Service is non-null.
            v2rayPoint.setPackageName(V2rayUtils.INSTANCE.packagePath(applicationContext));
            v2rayPoint.setPackageCodePath(applicationContext.getApplicationInfo().nativeLibraryDir + "/");
            Seq.setContext(applicationContext);
        }
    }

    /**
     * Starts the engine only if it is not already running. The outcome goes to the UI through
     * MessageUtil: category 31 on success, 32 on failure, and 32 with code 3053 on a repeat start.
     */
    public final void startV2rayPoint(String generatedV2rayConfig, int smallIcon, String activityName, String title, String content, String channelId, boolean enableLocalDns) {
        LogRay.error(TAG, "V2RayServiceManager startV2rayPoint ");
        if (serviceControl != null && serviceControl.get() != null && serviceControl.get().getService() != null) {
            Service service = serviceControl.get().getService();
            if (!v2rayPoint.isRunning()) {
                try {
                    LogRay.error(TAG, " GeneratedV2rayConfig =====2===>" + generatedV2rayConfig);
                    v2rayPoint.start(generatedV2rayConfig, 0L);
                    LogRay.error(TAG, "inesdk version = " + v2rayPoint.checkVersion());
                    // Running is checked again because start can return without throwing yet leave
                    // the engine stopped; that case reports the same failure as an exception.
                    if (v2rayPoint.isRunning()) {
                        LogRay.error(TAG, "wifiin IsRunning");
                        // The success message is sent with the application context, while the
                        // failure paths pass the Service itself.
                        MessageUtil.INSTANCE.sendMsg2UI(service.getApplicationContext(), 31, 3022, "vpn启动成功");
                        showNotification(smallIcon, activityName, title, content, channelId);
                        return;
                    }
                    LogRay.error(TAG, "wifiin fail Running");
                    MessageUtil.INSTANCE.sendMsg2UI(service, 32, 3051, "vpn启动失败");
                    return;
                } catch (Exception e) {
                    LogRay.error(TAG, "wifiin fail Exception");
                    LogRay.error(service.getPackageName(), e.toString());
                    MessageUtil.INSTANCE.sendMsg2UI(service, 32, 3051, "vpn启动失败");
                    return;
                }
            }
            // Reached only when the engine was already running; nothing is restarted.
            LogRay.error(TAG, "VPN 已经开启了，不要再来了");
            MessageUtil.INSTANCE.sendMsg2UI(service, 32, 3053, "vpn 已经启动，请断开后重连");
        }
    }

    public final void stopV2rayPoint(String reason) {
        // shutdown runs only while the engine is running, and any exception from it is logged and
        // swallowed. The disconnect-success message is sent in every case where a Service is
        // reachable, even if the engine was already stopped.
        if (serviceControl != null && serviceControl.get() != null && serviceControl.get().getService() != null) {
            Service service = serviceControl.get().getService();
            if (v2rayPoint.isRunning()) {
                try {
                    v2rayPoint.shutdown();
                } catch (Exception e) {
                    LogRay.error(TAG, "断开发生异常 ： " + e.toString());
                }
            }
            MessageUtil.INSTANCE.sendMsg2UI(service, 41, Const.ErrorCode.INE_DISCONNECT_SUCCESS, "vpn断开成功");
        }
    }

    /**
     * Private so INSTANCE stays the only instance.
     */
    private V2RayServiceManager() {
    }

    /**
     * Receives engine events; all three handlers reach the service through the shared soft
     * reference.
     */
    private static final class V2RayCallback implements IneDelegate {
        /**
         * Status 2 passes the engine's VPN setup argument to setupParam so the service can start.
         * Code 3031 or 3034 sends a category 33 message and calls stopService. The status and code
         * checks are independent, so one call can do both. Always returns 0.
         */
        @Override
        public long onStatusChanged(long status, long code) {
            LogRay.error(V2RayServiceManager.TAG, "V2RayServiceManager onEmitStatus 1 l=" + status + "  s=" + code);
            if (status == 2) {
                setupParam(V2RayServiceManager.INSTANCE.getV2rayPoint().getVPNSetupArg());
            }
            if (3031 == code) {
                if (V2RayServiceManager.serviceControl != null && V2RayServiceManager.serviceControl.get() != null && V2RayServiceManager.serviceControl.get().getService() != null) {
                    Service service = V2RayServiceManager.serviceControl.get().getService();
                    MessageUtil.INSTANCE.sendMsg2UI(service, 33, 3031, "Token不存在");
                    V2RayServiceManager.serviceControl.get().stopService();
                }
            } else if (3034 == code && V2RayServiceManager.serviceControl != null && V2RayServiceManager.serviceControl.get() != null && V2RayServiceManager.serviceControl.get().getService() != null) {
                Service service = V2RayServiceManager.serviceControl.get().getService();
                MessageUtil.INSTANCE.sendMsg2UI(service, 33, 3034, "token过期");
                V2RayServiceManager.serviceControl.get().stopService();
            }
            return 0L;
        }

        @Override
        public long protect(long fd) {
            LogRay.error(V2RayServiceManager.TAG, "V2RayServiceManager protect l=" + fd);
            SoftReference<ServiceControl> serviceControl = V2RayServiceManager.INSTANCE.getServiceControl();
            // Returns 0 when no control is reachable or vpnProtect returns true, and 1 only when
            // vpnProtect returns false; for example, vpnProtect(7) returning false gives 1. The fd
            // is narrowed to int.
            return serviceControl == null || serviceControl.get() == null || serviceControl.get().vpnProtect((int) fd).booleanValue() ? 0L : 1L;
        }

        /**
         * Returns 0 once startService accepts the argument. Returns -1 when no control is held or
         * startService throws; onStatusChanged discards this value.
         */
        public long setupParam(String setupArg) {
            ServiceControl serviceControl;
            LogRay.error(V2RayServiceManager.TAG, "V2RayServiceManager setup setup setup s=" + setupArg);
            SoftReference<ServiceControl> softReference = V2RayServiceManager.INSTANCE.getServiceControl();
            if (softReference == null || (serviceControl = softReference.get()) == null) {
                return -1L;
            }
            try {
                serviceControl.startService(setupArg);
                return 0L;
            } catch (Exception unused) {
                return -1L;
            }
        }

        public V2RayCallback() {
        }
    }
}
