/*
 * Has no view of its own. Every path reports exactly once to serviceStart and then finishes.
 */
package com.evtatix.inesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.evtatix.inesdk.util.V2rayUtils;

/**
 * Asks the user for VPN consent and hands the answer to V2rayUtils.serviceStart: 5 granted,
 * 6 refused, 7 the system consent dialog could not be shown.
 */
public class StartVPN extends Activity {
    private static final int REQUEST_VPN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when this app already holds VPN consent, so no dialog is needed and
        // 5 is reported at once.
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            V2rayUtils.INSTANCE.serviceStart(5);
            finish();
            return;
        }
        try {
            // The system dialog's answer comes back in onActivityResult under REQUEST_VPN.
            startActivityForResult(intent, REQUEST_VPN);
        } catch (ActivityNotFoundException e) {
            V2rayUtils.INSTANCE.serviceStart(7);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN) {
            // Any result other than RESULT_OK, a back press included, counts as refused (6).
            V2rayUtils.INSTANCE.serviceStart(resultCode == RESULT_OK ? 5 : 6);
            finish();
        }
    }
}
