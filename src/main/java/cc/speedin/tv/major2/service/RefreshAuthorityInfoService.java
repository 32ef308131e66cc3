/*
 * A started service that runs BackendService.refreshInVpnAuthority on a CachedThreadPool thread,
 * keeping the work off the main thread. The refreshing flag stops start commands that arrive
 * during a refresh from launching a second one. The service cannot be bound, since onBind returns
 * null.
 */
package cc.speedin.tv.major2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;

public class RefreshAuthorityInfoService extends Service {
    /**
     * Set when a start command hands the task on and cleared when refreshInVpnAuthority returns.
     */
    volatile boolean refreshing = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!refreshing){
            refreshing = true;
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    new BackendService().refreshInVpnAuthority(getApplicationContext());
                    refreshing = false;
                }
            });
        }

        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
