/*
 * Forwards every broadcast it receives to the PurchaseListener given at construction, without
 * reading the intent, so the listener only learns that purchases may have changed. The receiver
 * does not check the action against ACTION_PURCHASES_UPDATED, and a null listener makes receiving
 * a no-op.
 */
package cc.speedin.tv.major2.common.util.googlePayUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private final PurchaseListener listener;

    public IabBroadcastReceiver(IabBroadcastReceiver.PurchaseListener listener) {
        this.listener = listener;
    }

    public interface PurchaseListener {
        public void onPurchasesUpdated();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }

}
