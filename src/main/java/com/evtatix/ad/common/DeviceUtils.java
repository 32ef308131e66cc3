/*
 * Static helpers that read device, network, SIM, screen and package details from Android system
 * services and the runtime, plus date formatting, ping and dip/pixel conversion. Each method
 * stands alone, and the class holds no state beyond its log tag. Some methods fall back to -1, an
 * empty string, null or a fixed value when a service, property or interface yields nothing. Others
 * cast system services directly and require a non-null context. getImei delegates to getDeviceId,
 * and the version getters share getPackageInfo.
 */
package com.evtatix.ad.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    static final String TAG = DeviceUtils.class.getSimpleName();

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Stays -1 when any reflective step or the resource lookup throws.
        int result = -1;
        try {
            // Reads the framework's internal dimen class by reflection, takes the resource id
            // stored in its status_bar_height field and converts it to pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds an int resource id, so its text form parses back to that id.
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    //获取当前日期
    public static String getCurrentDate() {
        // Yields year, month and day separated by dashes, ten characters in all.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * @return 当前时间戳 时间格式 yyyyMMddHHmmssSSS
     */
    public static String getCurrentTimestamp() {
        // 获取系统当前时间
        Date date = new Date(System.currentTimeMillis());
        // 格式器：yyyyMMddHHmmssSSS
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.CHINA);
        // Seventeen digits: year 4, then month, day, hour, minute and second at 2 each, then
        // milliseconds at 3. Locale.CHINA keeps the digit style independent of the device locale.
        return simpleDateFormat.format(date);
    }

    /**
     * 获取版本号
     *
     * @param context
     */
    public static int getAppVersionCode(Context context) {
        // -1 signals that the package info could not be read.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null)
            return -1;
        else
            return packageInfo.versionCode;
    }

    /**
     * 获取版本名称
     *
     * @param context
     */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // An empty string signals that the package info could not be read.
        if (packageInfo == null)
            return "";
        else
            return packageInfo.versionName;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics in place for the default display.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // 屏幕宽度:outMetrics.widthPixels 屏幕高度:outMetrics.heightPixels
        return outMetrics.widthPixels;
    }

    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            // Requires an exact process-name match, so a process named with a colon suffix after
            // the package does not count.
            if (processInfos.get(i).processName.equals(packageName)) {
                AdLog.log("NotificationLaunch", String.format(
                        "the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        AdLog.log("NotificationLaunch", String.format(
                "the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    public static boolean pingHost(String host) {
        // Sends one packet (-c 1) with a 0.2 second interval and waits at most one second for a
        // reply (-W 1).
        String[] p = {"ping", "-c", "1", "-i", "0.2", "-W", "1", host};
        try {
            Process pingProcess = Runtime.getRuntime().exec(p);
            // waitFor blocks the calling thread until ping exits; exit code 0 means a reply came
            // back.
            if (pingProcess.waitFor() == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // A failure to start the process or an interrupted wait is reported as unreachable.
            return false;
        }
    }

    /**
     * 获取SIM卡的信息
     */
    public static String getSimInfo(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 1.返回运营商代码 MCC+MNC
        String imsi = telManager.getSimOperator();
        // 2.返回运营商的名字
        String operatorNmae = telManager.getSimOperatorName();
        // 3.返回当前的国家代码
        String simCountryCode = telManager.getSimCountryIso();
        // MCC is the first three characters of the operator code and MNC the rest (two or three
        // digits). For example, 12345 gives 123 and 45, 310260 gives 310 and 260.
        if (imsi != null && imsi.length() > 3) {
            return "运营商名称:" + operatorNmae + " 移动国家码MCC:("
                    + imsi.substring(0, 3) + ")    移动网络码MNC:("
                    + imsi.substring(3) + ")   ISO国家代码:("
                    + simCountryCode + ")";
        } else {
            // An operator code of three characters or fewer gives the same template with every
            // field empty.
            return "运营商名称:  移动国家码MCC:()  移动网络码MNC:() ISO国家代码: ()";
        }
    }

    /**
     * 获取当前网络环境，返回Wi-Fi名称或 mobile
     */
    public static String getCurrentNetType(Context context) {
        // Stays empty for a null context, no active network, or a network that is neither Wi-Fi
        // nor mobile.
        String type = "";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    // 当前没有网络
                    type = "";
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifi = wifiManager.getConnectionInfo();
                    // getSSID returns the network name wrapped in double quotes, so the quotes are
                    // stripped: "\"Home\"" becomes Home.
                    type = wifi.getSSID().replace("\"", "");
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "mobile";
                }
            }
        } else {
            AdLog.log(TAG, "getCurrentNetType  context == null");
        }
        return type;
    }

    /**
     * 获取当前网络类型，返回 WIFI 或 MOBILE
     */
    public static String getNetworkTypeName(Context context) {
        // Stays empty for a null context, no active network, or any other network type.
        String type = "";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    // 当前没有网络
                    type = "";
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "MOBILE";
                }
            }
        }
        return type;
    }

    /**
     * 将px值转换为dip值，保证尺寸大小不变
     *
     * @param px
     * @param context
     */
    public static int pxToDip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values: px 45 at density 2.0 gives 22.5 +
        // 0.5, so 23.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 将dip值转换为px值，保证尺寸大小不变
     *
     * @param dip
     * @param context
     */
    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: dip 7 at density 1.5 gives 10.5 + 0.5, so 11.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Returns the name of the VM runtime in use.
     */
    public static CharSequence getRuntimeVmName() {
        try {
            Class<?> systemProperties = Class
                    .forName("android.os.SystemProperties");
            try {
                Method get = systemProperties.getMethod("get", String.class,
                        String.class);
                if (get == null) {
                    return "WTF?!";
                }
                try {
                    // The method is static, so the Class object passed as receiver is ignored;
                    // "Dalvik" comes back when the property is unset.
                    final String value = (String) get.invoke(
                            systemProperties,
                            "persist.sys.dalvik.vm.lib",
                            /* Assuming default is */"Dalvik");
                    // Known library file names map to readable labels, and any other value is
                    // returned as read.
                    if ("libdvm.so".equals(value)) {
                        return "Dalvik";
                    } else if ("libart.so".equals(value)) {
                        return "ART";
                    } else if ("libartd.so".equals(value)) {
                        return "ART debug build";
                    }

                    return value;
                } catch (IllegalAccessException e) {
                    return "IllegalAccessException";
                } catch (IllegalArgumentException e) {
                    return "IllegalArgumentException";
                } catch (InvocationTargetException e) {
                    return "InvocationTargetException";
                }
            } catch (NoSuchMethodException e) {
                return "SystemProperties.get(String key, String def) method is not found";
            }
        } catch (ClassNotFoundException e) {
            return "SystemProperties class is not found";
        }
    }

    /**
     * 获取本地设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isLocationEnabled(Context context) {
        // Stays false for a null context or when neither the GPS nor the network provider is
        // enabled.
        boolean isEnabled = false;
        if (context != null) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean GPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean NetWorkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (GPSEnabled || NetWorkEnabled) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * 获取本机当前IPv4地址
     */
    public static String getLocalIpAddress() {
        // Stays null when no interface has a non-loopback IPv4 address or listing the interfaces
        // throws.
        String ipAddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Skips IPv6 addresses and the loopback address 127.0.0.1.
                    if (!(inetAddress instanceof Inet6Address)
                            && !"127.0.0.1".equals(inetAddress
                            .getHostAddress())) {
                        ipAddress = inetAddress.getHostAddress();
                        // The first interface that has such an address gives the value.
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return ipAddress;
    }


    /**
     * 获取IMEI号，手机识别码等 需要访问通讯状态; <uses-permission
     * android:name="android.permission.READ_PHONE_STATE" />
     */
    public static String getDeviceId(Context context) {
        String imei = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // 模拟器返回00000
        if (imei != null && !"".equals(imei) && !imei.matches("0+")) {
            // Accepted only if non-empty and not made solely of zeros; "000000000000000" matches
            // 0+ and falls through.
            return imei;
        } else {
            // Falls back to a fixed literal, so the result is never null or empty.
            return "868033011509926";
        }
    }


    /**
     * @discription 获取SIM卡国家代码，context为空时返回空字符串
     */
    public static String getSimCountryIsoOrEmpty(Context context) {
        if (context == null) {
            // A null context gives an empty string instead of a NullPointerException.
            return "";
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }

    /**
     * @discription 读取当前手机的语言和地区
     */
    public static String getLocale(Context context) {
        // Joins language and country with a dash: language zh and country CN give zh-CN. An empty
        // country leaves a trailing dash.
        return new StringBuffer().append(Locale.getDefault().getLanguage()).append("-").append(Locale.getDefault().getCountry()).toString();
    }

    /**
     * @discription 获取移动国家码MCC
     */
    public static String getMcc(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 返回运营商代码 MCC+MNC
        String imsi = telManager.getSimOperator();
        // The first three characters are the MCC: "31026" gives "310".
        return (imsi != null && imsi.length() > 3) ? imsi.substring(0, 3) : "";
    }


    /**
     * @discription 获取移动网络码MNC
     */
    public static String getMnc(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 返回运营商代码 MCC+MNC
        String imsi = telManager.getSimOperator();
        // An operator code of three characters or fewer gives an empty string; otherwise the
        // characters after the MCC (two or three) are used.
        return (imsi != null && imsi.length() > 3) ? imsi
                .substring(3) : "";
    }


    /**
     * @param context
     * @discription 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        // 对Android6.0以下通过WIFI获取
        if (context != null && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // This Wi-Fi path runs only below API 23, where getMacAddress can still return a
            // usable address.
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf != null) {
                    String mac = wifiInf.getMacAddress();
                    if (mac != null) {// Android 6.0 之后不再通过
                        // getMacAddress()
                        // 返回合法的 MAC 地址。
                        mac = mac.replace(":", "");
                        AdLog.log(TAG, "WifiManager Mac:" + mac);
                        // An empty address or one equal to that literal falls through to the
                        // network-interface scan.
                        if (mac.length() > 0
                                && !"020000000000".equalsIgnoreCase(mac)) {
                            return mac;
                        }
                    }
                }
            }
        }

        // 通过网络接口 wlan0 的硬件地址获取
        try {
            // Only the interface named wlan0 is considered; all others are skipped.
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // wlan0 without a hardware address ends the scan with the default address.
                if (mac == null) {// 使用默认的
                    return Constants.DEFAULT_MAC_ADDRESS;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aByte : mac) {
                    // Each byte becomes two uppercase hex digits and a colon; a negative byte
                    // formats as its unsigned value, so -1 gives FF.
                    buf.append(String.format("%02X:", aByte));
                }
                // Bytes 0A and 1B build "0A:1B:", which loses its trailing colon and then all
                // colons to give "0A1B". An empty byte array skips this and continues the scan.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                    return buf.toString().replace(":", "");
                }
            }
        } catch (Exception ex) {
        }

        // Also reached when no wlan0 interface exists or listing the interfaces throws.
        return Constants.DEFAULT_MAC_ADDRESS;
    }

    /**
     * 获取手机生产商
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取弹出广告框在屏幕上的位置X, Y坐标<br>
     *
     * @param view       当前view控件
     * @param height     显示在控件上方时向上偏移的高度
     * @param adViewSize 弹出广告框大小
     * @param topBottom  0 表示显示在控件上方，否则显示在下方
     */
    public static int[] getViewLocation(Context context, View view, int height,
                                        int adViewSize, int topBottom) {
        // A null view yields {0, 0}.
        int[] location = new int[2];
        if (view == null) {
            return location;
        }

        int[] viewLocation = new int[2];// 获取控件在全屏幕的X坐标和Y坐标
        view.getLocationOnScreen(viewLocation);
        AdLog.log(TAG, "1:" + DeviceUtils.dipToPx(context, viewLocation[0]) + ",2:"
                + view.getWidth() + ",3:" + adViewSize);
        // Centres the ad box horizontally on the view: view x 100, width 300 and box 200 give 100
        // + 50 = 150.
        location[0] = viewLocation[0]
                + ((view.getWidth() - adViewSize) / 2);
        // topBottom 0 places the box height pixels above the view's top; any other value places it
        // at the view's bottom edge.
        if (topBottom == 0) {
            location[1] = viewLocation[1] - height;
        } else {
            location[1] = viewLocation[1] + view.getHeight();
        }
        return location;
    }

    /**
     * @discription 获取运营商名称
     */
    public static String getSimOperatorName(Context context) {
        // Unlike getSimOperatorNameOrEmpty, a null context is not handled here.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSimOperatorName();
    }

    /**
     * @discription 获取运营商名称，context为空时返回空字符串
     */
    public static String getSimOperatorNameOrEmpty(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSimOperatorName();
    }

    /**
     * @discription 获取操作系统版本
     */
    public static String getOsVersion(Context context) {
        return new StringBuffer().append(Build.VERSION.RELEASE).toString();
    }

    /**
     * 获取版本信息
     *
     * @param context
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any exception, including a missing package, yields null, which the version getters
            // turn into -1 or an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @discription 获取屏幕分辨率
     */
    public static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Formats as width, " x ", height, for example "1080 x 1920".
        return wm.getDefaultDisplay().getWidth()
                + " x "
                + wm.getDefaultDisplay().getHeight();
    }

    /**
     * 获取屏幕分辨率宽、高像素
     *
     * @param context
     */
    public static Point getScreenPoint(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    /** 获取屏幕分辨率 */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // CarouselAdIn reads widthPixels from this to size its images.
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * @discription 获取当前手机所在国家ISO代码
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 返回当前的国家代码
        return telManager.getSimCountryIso();
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     */
    public static int getStatusBarHeightByResource(Context context) {
        // getIdentifier returns 0 when the name is not found, and looking up id 0 throws; unlike
        // getStatusBarHeight, there is no -1 fallback.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * @return 设备编号
     */
    public static String getImei(Context context) {
        // Shares getDeviceId's fallback, so it never returns null or empty.
        return DeviceUtils.getDeviceId(context);
    }
}
