/*
 * Static helpers for reading device and app state from a Context: the Wi-Fi IPv4 address as dotted
 * text, typed values from the application's manifest meta-data with a caller-supplied fallback,
 * and whether this app is foreground or visible or owns the top task. Each method queries a system
 * service or the PackageManager on every call and keeps no state besides the log tag.
 */
package cc.speedin.tv.major2.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class AppStateUtils {
    private static String TAG = "AppStateUtils";

    /**
     * 获取当前的Ip
     *
     * @param context 本activity上下文
     * @return IP
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The int comes from the current Wi-Fi connection only, so a device on mobile data or
        // Ethernet yields whatever the Wi-Fi info reports for that state.
        int ipAddress = wifiInfo.getIpAddress();
        return formatIpAddress(ipAddress);
    }

    /**
     * 格式化Ip
     *
     * @param ipAddress 手机Ip
     * @return 格式化后的ip
     */
    private static String formatIpAddress(int ipAddress) {
        // The int holds the address low byte first, so the lowest byte is the first octet:
        // 0x0101A8C0 gives 192.168.1.1. The 0xFF mask on the last term also drops the sign bits
        // that the arithmetic >> 24 copies in for values above 127.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * 从application中获取渠道号
     *
     * @param context the context
     * @return the string
     */
    public static String getMetaDataString(Context context, String key, String defaultVal) {
        // The fallback is returned unchanged if the package lookup fails, if the key is absent, or
        // if any other exception occurs.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the manifest declares no meta-data at all, ai.metaData is null; the resulting
            // NullPointerException lands in the generic catch and the default is returned.
            Object value = ai.metaData.get(key);
            if (value != null) {
                // String.valueOf turns any stored type into text, so a meta-data integer 5 comes
                // back as "5".
                defaultVal = String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLogger.logDebug(TAG, key + "====获取渠道号出错了======>" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * 从application中获取渠道号
     *
     * @param context the context
     * @return the int
     */
    public static int getMetaDataInt(Context context, String key, int defaultVal) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The manifest parser stores a purely numeric value as an Integer, while text values
            // arrive as String, so both types are handled below.
            Object value = ai.metaData.get(key);
            if (value instanceof String) {
                AppLogger.logDebug(TAG, key + "====obj instanceof String======>" + value);

                try {
                    // A string such as "abc" throws NumberFormatException, which is swallowed so
                    // the default survives; "42" becomes 42.
                    defaultVal = Integer.valueOf((String) value);
                } catch (NumberFormatException e) {
                    //Intercept字符串异常
                }
            } else if (value instanceof Integer) {
                AppLogger.logDebug(TAG, key + "====obj instanceof Integer======>" + value);
                defaultVal = (Integer) value;
            } else {
                AppLogger.logDebug(TAG, key + "====defaultValue======>" + defaultVal);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLogger.logDebug(TAG, key + "====获取渠道号出错了======>" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }


    /**
     * 当前的应用程序是否在前台
     *
     * @param context
     * @return true在前台 false在后台
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        boolean isAppInForeground = false;
        // getRunningAppProcesses may return null, and in that case the method answers false.
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                //前台程序
                if (runningAppProcessInfo.processName.equals(packageName) &&
                        (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                                runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                    // The loop does not stop at the first match, but the result only flips from
                    // false to true, so a later entry cannot undo it.
                    isAppInForeground = true;
                }
            }
        }
        return isAppInForeground;
    }

    /**
     * 判断当前应用程序处于活动栈还是非活动栈之中
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isAppOnTop(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the task at the top of the stack, so only its top
        // activity's package is compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            if (packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
