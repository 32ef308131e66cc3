/*
 * Static helpers that read device, SIM, network, display and package facts from Android system
 * services and return them as strings or numbers. Most of them fall back to "", -1 or null instead
 * of throwing, though several without null checks require a non-null context. AnalyticsUtils takes
 * its network type, OS and app version, manufacturer, model and SIM fields from here. The
 * advertising-ID lookup binds to the Google Play services identifier service and works with two
 * nested classes: a connection that hands the binder across threads through a one-slot queue, and
 * a proxy that makes raw Parcel calls on it. Because that lookup blocks, it refuses to run on the
 * main thread.
 */
package cc.speedin.tv.major2.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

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
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceInfoUtils {
	static final String TAG = "DeviceInfoUtils";
	
	/**
	 * Creates a new SimpleDateFormat on each call because the class is not thread-safe; the result
	 * has the form yyyy-MM-dd in the default locale.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date currentTime = new Date(System.currentTimeMillis());
        return sdf.format(currentTime);
	}
	
	/**
	 * Gives 17 digits down to milliseconds. The fixed locale keeps the digit form stable, but the
	 * time zone is still the device default.
	 */
	public static String getTimestampString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.CHINA);
        Date currentTime = new Date(System.currentTimeMillis());
        return sdf.format(currentTime);
    }
	
	/**
	 * Returns -1 when getPackageInfo fails.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? -1 : info.versionCode;
	}

	/**
	 * Returns "" when getPackageInfo fails.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}
	

	/**
	 * Runs the system ping once, with a 0.2 s interval and a 1 s wait, and blocks the caller until
	 * the process exits. The result is true only for exit code 0; any exception, including an
	 * interrupted wait, gives false.
	 */
	public static boolean ping(String ips) {
	    int timeOut = 1;
	    float intervalTime = 0.2f;
	    int pingTimes = 1;
	    boolean flag = false;
	    String cmd = "ping -c " + pingTimes + " -i " + intervalTime + " -W " + timeOut + " " + ips;
	    try {
	        if (Runtime.getRuntime().exec(cmd).waitFor() == 0) {
	            flag = true;
	        } else {
	            flag = false;
	        }
	    } catch (Exception e) {
	        flag = false;
	    }
	    return flag;
	}
	
	public static void logSystemInfo(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        // Pixels divided by pixels-per-inch give inches on each axis, and Pythagoras gives the
        // diagonal. For example, 1920 px at xdpi 160 is 12 in and 1080 px at ydpi 160 is 6.75 in,
        // so the diagonal is about 13.77 in. The method only logs; it returns nothing.
        final double diagonalInches = Math.sqrt(Math.pow(screenWidth / displayMetrics.xdpi, 2) + Math.pow(screenHeight / displayMetrics.ydpi, 2));
        AppLogger.logDebug("System INFO", "机顶盒型号: " + Build.MODEL + ",\nSDK版本:"+Build.VERSION.SDK+",\n系统版本:"+Build.VERSION.RELEASE+"\n屏幕宽度（像素）: "+ screenWidth + "\n屏幕高度（像素）: "+ screenHeight+"\n屏幕密度:  "+ density + "\n屏幕密度DPI: "
                + densityDpi+"\nxdpi:"+displayMetrics.xdpi+"  ydpi:"+ displayMetrics.ydpi+"\n屏幕尺寸"+ diagonalInches);
    }
	
	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * MCC is the first three characters of the SIM operator string and MNC the rest. Example:
	 * "31026" gives 310 and 26, "310260" gives 310 and 260. An operator string of three
	 * characters or fewer gives the blank template. context must be non-null.
	 */
	public static String getSimOperatorInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        String simOperatorName = telephonyManager.getSimOperatorName();
        String isoCountryCode = telephonyManager.getSimCountryIso();
        String resultMsg = "运营商名称:"+ simOperatorName+" 移动国家码MCC:(";
        if (simOperator != null && simOperator.length()>3) {
            resultMsg += simOperator.substring(0, 3) + ")    移动网络码MNC:(" + simOperator.substring(3)  + ")   ISO国家代码:("+isoCountryCode+")";
            
        }else{
        	resultMsg = "运营商名称:  移动国家码MCC:()  移动网络码MNC:() ISO国家代码: ()";
        }
        return resultMsg;
    }
	
	/**
	 * Returns the Wi-Fi SSID with its surrounding quotes stripped, "mobile" for cellular, and ""
	 * for other network types, no network or a null context. Unlike getNetworkType, the Wi-Fi case
	 * returns the network's name rather than a type label.
	 */
	public static String getCurrentNetType(Context context) {
		String type = "";
		if(null != context){
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(null != cm){
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						type = wifiInfo.getSSID().replace("\"", "");
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						type = "mobile";
					}
				}
			}
		}else{
			AppLogger.logDebug(TAG,"getCurrentNetType  context == null");
		}
		
		
		return type;
	}
	
	 /**
	  * Returns the label "WIFI", "MOBILE" or "". AnalyticsUtils sends this as $network_type.
	  */
	 public static String getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(null != cm){
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                if(null != activeNetInfo){
                    if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        return "WIFI";
                    }else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        return "MOBILE";
                    }
                }
            }
        }
        return "";
     }
	
	/**
	 * Reads the hidden SystemProperties.get through reflection. Passing the Class object as the
	 * receiver works because get is static. Each reflection failure returns a descriptive string
	 * instead of throwing.
	 */
	public static CharSequence getVmType() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            try {
                Method method = systemProperties.getMethod("get", new Class[]{String.class, String.class});
                if(method == null){
                    return "WTF?!";
                } else {
                    try{
                        // When the property is unset, the default "Dalvik" is returned. Known
                        // library names map to labels, and any other value is returned raw.
                        String value = (String) method.invoke(systemProperties, "persist.sys.dalvik.vm.lib", "Dalvik");
                        if("libdvm.so".equals(value)) {
                            return "Dalvik";
                        } else if("libart.so".equals(value)) {
                            return "ART";
                        } else if("libartd.so".equals(value)) {
                            return "ART debug build";
                        } else {
                            return value;
                        }
                    } catch (IllegalAccessException e){
                        return "IllegalAccessException";
                    } catch (IllegalArgumentException e) {
                        return "IllegalArgumentException";
                    } catch (InvocationTargetException e){
                        return "InvocationTargetException";
                    }
                }
            } catch (NoSuchMethodException e){
                return "SystemProperties.get(String key, String def) method is not found";
            }
        } catch (ClassNotFoundException e) { 
            return "SystemProperties class is not found";
        }
    }
	
	public static String getDeviceModel() {
        Build bd = new Build();
        // Reads the static MODEL field through an instance; this is the same as Build.MODEL.
        return bd.MODEL;
    }
	
    /**
     * Returns true if either the GPS or the network provider is enabled, and false for a null
     * context.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) { return false; }
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
	
    /**
     * On the main thread this returns an explanatory message instead of an id, so callers must
     * tell the two apart. The package lookup throws when the Play Store package is absent, and
     * that is caught and gives "", as do a failed bind and any other exception.
     */
    public static String getAdvertisingId(Context context) {
        try {
            if (Looper.getMainLooper() == Looper.myLooper())
                return "Cannot call in the main thread, You must call in the other thread";

            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdIdServiceConnection connection = new AdIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
                try {
                    // takeBinder blocks with no timeout until onServiceConnected delivers the
                    // binder. The finally block unbinds even when the remote call throws.
                    AdIdServiceProxy proxy = new AdIdServiceProxy(connection.takeBinder());
                    return proxy.getId();
                } finally {
                    context.unbindService(connection);
                }
        } catch (Exception e) {

        }
        return "";
    }


    /**
     * Delivers the binder from the callback thread to the thread waiting in getAdvertisingId. The
     * queue holds at most one binder, and takeBinder may be called only once per instance; a
     * second call throws IllegalStateException.
     */
    private static final class AdIdServiceConnection
            implements ServiceConnection
    {
        boolean connected = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return (IBinder)this.binderQueue.take();
        }
    }

    /**
     * Wraps the raw binder. Each call writes the interface token, transacts, rethrows any remote
     * exception through readException, and then reads the result. Both parcels are recycled in
     * finally whether or not the call succeeds.
     */
    private static final class AdIdServiceProxy
            implements IInterface
    {
        private IBinder remote;

        public AdIdServiceProxy(IBinder pRemote)
        {
            this.remote = pRemote;
        }

        public IBinder asBinder()
        {
            return this.remote;
        }

        public String getId()
                throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);

                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean setAdTrackingLimited(boolean limited)
                throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(limited ? 1 : 0);
                this.remote.transact(2, data, reply, 0);

                reply.readException();
                // Any nonzero int in the reply is read as true.
                return 0 != reply.readInt(); 
            } finally {
                reply.recycle();
                data.recycle();
            }

        }
    }
	
    public static String getLocalIpAddress() {
        String ipaddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {
                        if(! "127.0.0.1".equals(inetAddress.getHostAddress())){
                            ipaddress = inetAddress.getHostAddress();
                            return ipaddress;
                        }
                    }
                }
            }
        }
        catch (SocketException ex) {

        }
        return ipaddress;
    }

    /**
     * Returns "" for a null context; otherwise it returns the SIM country ISO as reported by
     * TelephonyManager.
     */
    public static String getSimCountryIsoSafe(Context context){
        if(context == null){
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }

    /**
     * The context is ignored; the result is language-country from the default locale, such as
     * en-US, or "en-" when the locale has no country.
     */
    public static String getLocale(Context context) {
        return new StringBuffer().append(Locale.getDefault().getLanguage()).append("-").append(Locale.getDefault().getCountry()).toString();
    }

     /**
      * Returns the first three characters of the operator string when it is longer than three, so
      * "310260" gives "310"; otherwise it returns "".
      */
     public static String getMcc(Context context) {
        if(context == null){
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator.length()>3) {
            return simOperator.substring(0, 3);
        }
        return "";

    }

    /**
     * Returns the characters after the first three (the MNC, two or three digits) when the operator
     * string is longer than three, otherwise "".
     */
    public static String getMnc(Context context) {
        if(context == null){
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator.length()>3) {
            return simOperator.substring(3);        
        }
        return "";
    }
	
	/**
	 * Below API 23, the Wi-Fi MAC from WifiInfo is used with its colons stripped, unless it is
	 * empty or equals the fixed placeholder checked below. Otherwise the method reads the wlan0
	 * hardware address. A missing address, no wlan0 interface or any exception gives the fixed
	 * fallback string.
	 */
	public static String getMacAddress(Context context) {
		if (null != context ) {
			if (Build.VERSION.SDK_INT < 23) {
				// wifi mac地址
				WifiManager wifiManager = (WifiManager) context
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						String mac = wifiInfo.getMacAddress();
						if (mac != null) {
							mac = mac.replace(":", "");
							AppLogger.logDebug(TAG, "WifiManager Mac:" + mac);
							if(mac.length()>0 && !"020000000000".equalsIgnoreCase(mac))
								return mac;
						}
					}
				}
			} // android 6.0 之前用以上方式获取,
		}
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if(macBytes == null){
						return "020000000002";
					}
					StringBuilder macBuilder = new StringBuilder();
					for (byte b : macBytes) {
						// For a negative Byte, %02X adds 256, so (byte)-1 prints as FF. A full
						// address therefore becomes twelve upper-case hex digits.
						macBuilder.append(String.format("%02X:", b));
					}
					if (macBuilder.length() > 0) {
						// Drops the trailing colon and then all the separators, so the result
						// matches the colon-free form of the first branch.
						macBuilder.deleteCharAt(macBuilder.length() - 1);
						return macBuilder.toString().replace(":", "");
					}
				}
			}
		} catch (Exception ex) {
		}
       
		// android 6.0以上设备无法用以上方式拿到mac地址，旧可以直接用如下固定值
		return "020000000002";
	}
	
    public static String getManufacturer() {
        Build bd = new Build();
        return bd.MANUFACTURER;
    }
    
    /**
     * Centres the popup horizontally on the anchor: for example, an anchor at x 100 with width 200
     * and a 100-wide popup gives x 150. popType 0 places the popup above the anchor, and any other
     * value places it below. A null anchor returns {0, 0}.
     */
    public static int[] getPopupPosition(Context context,View anchor, int popupHeight, int popupWidth, int popType) {
        int[] pos = new int[2];
        if (anchor == null) {
            return pos;
        }
        int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);

        int px = anchorPos[0];
        int py = anchorPos[1];
        AppLogger.logDebug(TAG, "1:"+dpToPx(context, px)+","+"2:"+anchor.getWidth()+","+"3:"+popupWidth);
        // Integer division truncates toward zero, so an odd width difference shifts the popup half
        // a pixel left, or right when the popup is wider than the anchor.
        px = px + (anchor.getWidth()-popupWidth) / 2;

        if (popType == 0) {
            py = py  - popupHeight;
        } else {
            py = py + anchor.getHeight();
        }
        pos[0] = px;
        pos[1] = py;
        return pos;
    }
    
    /**
     * Has no null check, unlike getSimOperatorNameSafe below, so a null context throws.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    public static String getSimOperatorNameSafe(Context context) {
        if(context == null){
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    /**
     * The context is ignored; the result is the release string alone.
     */
    public static String getOsVersion(Context context) {
        return new StringBuffer().append(Build.VERSION.RELEASE).toString();
    }

    /**
     * Returns null after printing the stack trace on any failure; getVersionCode and
     * getVersionName turn that null into -1 or "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),  PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    
    public static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Reads the default display through its deprecated width and height getters and formats
        // them as, for example, "1920 x 1080".
        return new StringBuffer().append(width).append(" x ").append(height).toString();
    }

    public static String getCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }
    
    public static int getStatusBarHeight(Context context) {
        // There is no fallback: an unresolved name gives id 0, and the size lookup then throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Reads the internal R.dimen field through reflection and returns -1 on any failure.
     */
    public static int getStatusBarHeightInternal(Context context){
        int result = -1;
        try {
            Class dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    
    public static int pxToDp(Context context,float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 301
        // px at density 1.5 gives 200.67 + 0.5, which becomes 201.
        return (int) (pxValue / scale + 0.5f);
    }
	
    public static int dpToPx(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding: 10 dp at density 1.5 gives 15.5, which is truncated to 15.
        return (int) (dpValue * scale + 0.5f);
    }

}
