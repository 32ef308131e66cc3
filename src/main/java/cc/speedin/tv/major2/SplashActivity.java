/*
 * Launch screen that starts background refreshes, records the launch count and then routes the
 * user. On a phone-sized screen it shows a blocking note dialog and stops there. Otherwise it
 * waits 2000 ms and opens InvpnActivity if the user has accepted the agreement, or opens
 * ActivityXieYi at once. onCreate also binds the VPN service using the notification channel from
 * InvpnApplication. onPause cancels the delayed start so that leaving the screen does not open the
 * main activity.
 */
package cc.speedin.tv.major2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;

import cc.speedin.tv.major2.view.PhoneNoteDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import com.evtatix.inesdk.util.V2rayUtils;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private final Handler handler = new Handler();
    /**
     * Kept across resumes so a dialog that is already showing is not stacked with another.
     */
    private PhoneNoteDialog noteDialog;

    public void initStartupTasks() {
        // Line data is refreshed only when a login token is stored.
        if (!TextUtils.isEmpty(UserCache.getInstance().getToken(getApplicationContext()))) {
            VpnLineManager.getInstance().refreshLinesAsync(getApplicationContext());
        }

        BackendService backendService = new BackendService();
        // Module control is requested unless the stored success time counts as today.
        if (!CommonUtils.isToday(CommonUtils.getLongPreference(getApplicationContext(),
                "module_control_success_time", 0))) {
            backendService.requestModuleControl(getApplicationContext());
        }
        // The public key and client config are fetched on every launch, with null callbacks.
        PayHelper.fetchGooglePublicKey(getApplicationContext(), null);
        backendService.updateClientConfig(getApplicationContext(), null);

        // The user group refresh needs a positive user ID.
        if (UserCache.getInstance().getUserId(getApplicationContext()) > 0) {
            BackendService.refreshUserGroup(getApplicationContext(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceInfoUtils.logSystemInfo(this);

        setContentView(R.layout.activity_splash);

        findViewById(R.id.dangbei_logo).setVisibility(View.GONE);
        InvpnApplication.ensureNotificationChannel(getApplicationContext());

        // Example: the first launch reads 0, saves first_start_time_2 and stores 1; the second
        // launch reads 1 and stores 2, leaving the saved time untouched.
        int firstStart = CommonUtils.getIntPreference(this, "first_start", 0);
        if (0 == firstStart) {
            CommonUtils.saveLongPreference(getApplicationContext(), "first_start_time_2",
                    System.currentTimeMillis());
        }
        firstStart += 1;
        CommonUtils.saveIntPreference(this, "first_start", firstStart);

        initStartupTasks();

        SensorsDataAPI.sharedInstance(this).trackInstallation("$AppInstall", new JSONObject());

        // The VPN service is bound only on non-phone devices. The channel is ensured again because
        // its ID is handed to the service for its notification.
        if (!InvpnApplication.isPhone) {
            InvpnApplication.ensureNotificationChannel(getApplicationContext());
            V2rayUtils v2rayUtils = V2rayUtils.INSTANCE;
            v2rayUtils.switchLog(getApplicationContext(), false);
            v2rayUtils.bindService(
                    getApplicationContext(),
                    R.drawable.logo, // 显示的icon，
                    InvpnActivity.class.getName(), //  主页面
                    getString(R.string.ine_notify_title),
                    getString(R.string.ine_notify_content),
                    InvpnApplication.CHANNEL_ID
            );
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (InvpnApplication.isPhone) {
            // Returning here keeps a resume while the dialog is up from creating a second dialog
            // or logging another popup.
            if (noteDialog != null && noteDialog.isShowing()) {
                return;
            }
            noteDialog = new PhoneNoteDialog(this);
            noteDialog.setCallback(new PhoneNoteDialog.Callback() {
                @Override
                public void getOut() {
                    finish();
                }
            });
            noteDialog.show();
            AnalyticsUtils.logAlertPopup(getApplicationContext(), "TV竖版提醒");
            // Phones get no navigation; the activity closes only through the dialog's getOut
            // callback.
            return;
        }

        boolean userAgreed = CommonUtils.getBooleanPreference(getApplicationContext(),
                "user_agree_protocol", false);
        if (userAgreed) {
            // go to InvpnActivity
            final Intent intent = new Intent(getApplicationContext(), InvpnActivity.class);
            final Intent launchIntent = getIntent();
            if (launchIntent != null) {
                String startVpn = launchIntent.getStringExtra("broadcast_startVpn");
                // Any value ending in "start" is forwarded as exactly "start", so "vpn_start"
                // becomes "start", while "stop" or a missing extra adds nothing.
                if (startVpn != null && startVpn.endsWith("start")) {
                    intent.putExtra("broadcast_startVpn", "start");
                }
            }

            // The splash stays up for 2000 ms. The handler belongs to the main looper because
            // the activity is created on the main thread; onPause removes the pending start.
            int delay = 2000;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            };
            // Each resume posts a fresh 2000 ms start, so returning after a pause restarts the
            // full delay.
            handler.postDelayed(runnable, delay);
        } else {
            // Without the agreement the user goes to ActivityXieYi immediately, with no delay.
            startActivity(new Intent(this, ActivityXieYi.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
}
