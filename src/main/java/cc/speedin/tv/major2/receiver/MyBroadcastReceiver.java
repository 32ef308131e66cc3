/*
 * Reacts to boot completion by opening SplashActivity with a "broadcast_startVpn" extra of
 * "start", but only if the "boot_completed_start_vpn" preference is on.
 */
package cc.speedin.tv.major2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.speedin.tv.major2.SplashActivity;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CommonUtils;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private final String action = Intent.ACTION_BOOT_COMPLETED;

    private static final String TAG = "MyBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug(TAG,"开启完毕");
        // Every broadcast is logged, but only ACTION_BOOT_COMPLETED is acted on. The preference
        // defaults to false, so nothing starts unless it was set.
        if(action.equals(intent.getAction())){
            boolean startVpn = CommonUtils.getBooleanPreference(context, "boot_completed_start_vpn", false);
            if(startVpn == true){
                Intent intentStart = new Intent(context, SplashActivity.class);
                // Needed because the activity is started from a receiver context, which has no
                // activity task.
                intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentStart.putExtra("broadcast_startVpn", "start");
                context.startActivity(intentStart);
            }
        }
    }
}
