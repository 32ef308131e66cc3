/*
 * Turns each received broadcast into a disconnect callback when NetworkUtils reports no available
 * network; regaining a network triggers nothing.
 */
package cc.speedin.tv.major2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.speedin.tv.major2.common.util.NetworkUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Holds only one listener, replaced by each setListener call; while null, broadcasts are
     * ignored.
     */
    private ConnectionListener listener;

    public interface ConnectionListener {
        void onDisconnected();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }
}
