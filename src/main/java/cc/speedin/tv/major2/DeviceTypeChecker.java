/*
 * Decides whether the app runs on a phone rather than a TV by measuring the physical diagonal of
 * the default display. isPhone is the only public entry and uses only that screen-size check. The
 * battery, layout-size and telephony helpers each log their result but are not called from
 * isPhone.
 */
package cc.speedin.tv.major2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cc.speedin.tv.major2.common.util.AppLogger;

public class DeviceTypeChecker {
    private static String TAG = "CheckDeviceType";

    /**
     * 验证手机是否支持重力感应
     * @param context
     */
    private void checkGravitySensor(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    private static boolean isCharging(Context context) {
        // 获取你的手机电池当前的状态
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // 整理并简化出当前的电池状态描述
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_FULL;

        AppLogger.logDebug(TAG, "当前电池的状态 : " + isCharging);

        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isACCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

        AppLogger.logDebug(TAG, "当前充电的方式 : " + isACCharge);

        return !isCharging || !isACCharge;
    }

    // 验证物理手机的尺寸
    private static boolean isSmallPhysicalScreen(Context context) {
        // 获取屏幕尺寸
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // widthPixels / xdpi is a float division giving inches along each axis, and the diagonal
        // follows by Pythagoras. Example: 1080 × 1920 px at 400 dpi on both axes gives 2.7 and 4.8
        // inches, and sqrt(7.29 + 23.04) ≈ 5.51.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        AppLogger.logDebug(TAG, "检查当前屏幕的物理尺寸 : " + screenInches);

        // 5.51 is under the 6.8-inch limit, so that display counts as a phone; larger panels do
        // not.
        return screenInches < 6.8;
    }

    // 验证手机的布局尺寸
    private static boolean isSmallLayoutScreen(Context context) {
        // Masking screenLayout leaves only the size class; undefined, small, normal and large are
        // all at or below LARGE, so only xlarge gives false.
        boolean isLittleScreen =
                (context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) <=
                        Configuration.SCREENLAYOUT_SIZE_LARGE;

        AppLogger.logDebug(TAG, "检查当前设配的布局尺寸 : " + isLittleScreen);

        return isLittleScreen;
    }

    // 验证手机的通讯SIM卡
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Reads the phone radio type the device reports; any value other than PHONE_TYPE_NONE
        // gives true.
        boolean hasSimCard = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        AppLogger.logDebug(TAG, "检查 SIM卡的状态 : " + hasSimCard);

        return hasSimCard;
    }

    // 验证是否手机产品
    public static boolean isPhone(Context context) {
        // Only the physical size decides; InvpnApplication stores this result in its isPhone flag
        // at startup.
        return isSmallPhysicalScreen(context);

    }

}
