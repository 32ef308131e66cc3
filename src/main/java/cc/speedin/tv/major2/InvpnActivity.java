/*
 * Drives the main VPN screen: it turns the launch button into a start or stop request, picks or
 * checks a line, gets authority on a worker thread and hands the connection to V2rayUtils. It then
 * updates the button and analytics from results that come back either as Handler messages or as
 * broadcasts. Start requests flow startVpn, connectVpn, connectWithLine, startV2rayConnect, and
 * auto-selection first posts the chosen lines through VpnResultHandler. The fields isConnecting,
 * statusParams and disconnectParams carry state from the request side to the result side, and the
 * global InvpnApplication.isEnabled mirrors whether the tunnel is up. Changing line or proxy mode
 * reconnects by stopping the service, polling until it is down, then starting again, and
 * first-start checks cover VPN consent, update reminders and two ad slots.
 */
package cc.speedin.tv.major2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.net.Ping;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.NetworkSpeedTester;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.entity.ConnectParam;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.ui.UserInfoActivity;
import cc.speedin.tv.major2.ui.casual.LoginManager;
import cc.speedin.tv.major2.ui.intelligentmodel.IntelligentModelMainAty;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.ui.vpnline.SelectServiceActivity;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;
import cc.speedin.tv.major2.view.ProgressButton;
import cc.speedin.tv.major2.view.ScrollTextView;
import cc.speedin.tv.major2.view.SweetAlert.CheckVpnComponentDlg;
import cc.speedin.tv.major2.view.SweetAlert.CheckVpnComponentNotDlg;
import cc.speedin.tv.major2.view.SweetAlert.CheckVpnComponentYesDlg;
import cc.speedin.tv.major2.view.SweetAlert.NotifyClickConfirmDlg;
import cc.speedin.tv.major2.view.SweetAlert.VersionDlg1;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialAdManager;
import com.evtatix.ad.nativead.NativeAdListener;
import com.evtatix.ad.nativead.NativeAdLoader;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.util.V2rayUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要功能展示在这里
 */
public class InvpnActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Log tag taken from the runtime class name; other log calls here use the inherited TAG
     * instead.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Analytics properties for the current connection attempt. recordConnectStatistics fills them
     * before connecting; a start broadcast later adds status, code and msg and sends them as
     * StartConnectVPN. They are cleared at the start of each recording, so the map only ever
     * describes the latest attempt.
     */
    private final Map<String, Object> statusParams = new HashMap<>();
    /**
     * Analytics properties for the current disconnect. stopVpn or disconnectVpn fill them from the
     * selected line and device data; the stop broadcast later adds status and msg and sends them
     * as EndConnectVPN.
     */
    private final Map<String, Object> disconnectParams = new HashMap<>();

    private View adLayout;
    private ScrollTextView adContentText;
    private ProgressButton launchButton;
    private TextView vipTimeText;
    private TextView currentLineText;
    private RelativeLayout myPageLayout;
    /**
     * Receives results posted from worker threads (auto line selection, missing authority, empty
     * rule file) and applies them on the thread that created it in onCreate.
     */
    private VpnResultHandler messageHandler;
    /**
     * True from the start of startV2rayConnect until any handler message or broadcast result
     * arrives; onClick passes it to the line selection page as isStarting.
     */
    private boolean isConnecting;
    private TextView proxyModeText;
    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers service results such as
     * start success, start failure and stop.
     */
    private VpnResultReceiver vpnResultReceiver;
    /**
     * Created only when the login callback returns 119. It stays null otherwise, and
     * showInterstitialAd checks for that.
     */
    private InterstitialAdManager interstitialAd;
    private int lastRequestCode = 0;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, normally the main thread. Both 257 and 258 come from disconnectVpn and both
     * restart the VPN: 257 is sent once the service is seen down, 258 after three checks still
     * found it up.
     */
    private Handler disconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 257:
                    AppLogger.logDebug(TAG, "disconVpnHandler下线成功");
                    startVpn();
                    break;
                case 258:
                    startVpn();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Shows the update reminder at most once per 24 hours, and only after 48 hours have passed
     * since the stored first start time; 172800000 ms is 48 h. Example: a first start 3 days ago
     * and a last popup 30 hours ago give a cycle above 48 h and a gap above 24 h, so the current
     * time is saved and the dialog shown. With no stored first start, firstTime is 0 and cycle
     * equals the current epoch time, which always passes the 48 h test.
     */
    private void checkUpdateReminder() {
        long firstTime = CommonUtils.getLongPreference(getApplicationContext(), "first_start_time_2", 0L);
        long cycle = System.currentTimeMillis() - firstTime;
        AppLogger.logDebug(TAG, "检查更新 cycle = " + cycle + "  firstStartTime=" + firstTime);
        if (cycle >= 172800000L) {
            long shangYiCiTanChuangTime = CommonUtils.getLongPreference(getApplicationContext(), "shang_yi_ci_tan_chuang_time_2", 0L);
            // Zero means no reminder has been shown yet, so one is shown now without waiting for
            // the 24 hour gap.
            if (shangYiCiTanChuangTime == 0) {
                CommonUtils.saveLongPreference(getApplicationContext(), "shang_yi_ci_tan_chuang_time_2", System.currentTimeMillis());
                showUpdateDialog();
            } else {
                // After the first reminder, another is shown only once 86400000 ms (24*3600*1000,
                // one day) have passed; saving the current time starts the next day.
                if (System.currentTimeMillis() - shangYiCiTanChuangTime >= 24 * 3600 * 1000) {
                    CommonUtils.saveLongPreference(getApplicationContext(), "shang_yi_ci_tan_chuang_time_2", System.currentTimeMillis());
                    showUpdateDialog();
                }
            }
        }
    }

    /**
     * Runs on the non-phone layout until check_vpn_component is stored as true. Confirming the
     * dialog calls VpnService.prepare, which returns an Intent when the user still has to grant
     * VPN consent and null when consent is already given. The consent screen comes back to
     * onActivityResult with request code 199, which shows the ready dialog. Any exception from
     * prepare is treated as a device without VPN support.
     */
    private void checkVpnComponent() {
        boolean checkVpnComponent = CommonUtils.getBooleanPreference(getApplicationContext(), "check_vpn_component", false);
        if (!checkVpnComponent) {
            CheckVpnComponentDlg checkVpnComponentDlg = new CheckVpnComponentDlg(this);
            AnalyticsUtils.showStringResAlert(R.string.main_check_vpn_component);
            checkVpnComponentDlg.setSureClickListener(new CheckVpnComponentDlg.onCheckClickListener() {
                @Override
                public void onCheckEnd(String message) {
                    try {
                        Intent intent = VpnService.prepare(InvpnActivity.this);
                        if (intent != null) {
                            AppLogger.logDebug(logTag, "intent != null");
                            startActivityForResult(intent, 199);
                        } else {
                            showVpnComponentReadyDialog();
                            AppLogger.logDebug(logTag, "intent == null");
                        }
                        // Reported as enabled both when consent was already given and when it
                        // still has to be asked; only an exception reports false.
                        reportVpnEnableCheck(true);
                    } catch (Exception e) {
                        // Marks the device as lacking the VPN component. check_vpn_component
                        // itself is set only when the user leaves the next dialog.
                        CommonUtils.saveBooleanPreference(getApplicationContext(), "check_vpn_component_not", true);
                        showVpnComponentMissingDialog();
                        reportVpnEnableCheck(false);
                    }
                }
            });
            checkVpnComponentDlg.show();
        }
    }

    /**
     * Either button stores check_vpn_component so the check is not shown again; exit also closes
     * this activity.
     */
    private void showVpnComponentMissingDialog() {
        CheckVpnComponentNotDlg checkVpnComponentNotDlg = new CheckVpnComponentNotDlg(this);
        AnalyticsUtils.showStringResAlert(R.string.main_check_vpn_not);
        checkVpnComponentNotDlg.setSureClickListener(new CheckVpnComponentNotDlg.onSureClickListener() {
            @Override
            public void exit() {
                CommonUtils.saveBooleanPreference(getApplicationContext(), "check_vpn_component", true);
                finish();
            }

            @Override
            public void lookAt() {
                CommonUtils.saveBooleanPreference(getApplicationContext(), "check_vpn_component", true);
            }
        });
        checkVpnComponentNotDlg.show();
    }

    /**
     * Closing stores check_vpn_component and then retries the interstitial, which on the non-phone
     * layout stays hidden until that flag is true.
     */
    private void showVpnComponentReadyDialog() {
        CheckVpnComponentYesDlg checkVpnComponentYesDlg = new CheckVpnComponentYesDlg(this);
        AnalyticsUtils.showStringResAlert(R.string.main_check_vpn_yes);
        checkVpnComponentYesDlg.setCloseListener(new CheckVpnComponentYesDlg.CloseListener() {
            @Override
            public void onClose() {
                CommonUtils.saveBooleanPreference(getApplicationContext(), "check_vpn_component", true);
                showInterstitialAd();
            }
        });
        checkVpnComponentYesDlg.show();
    }

    /**
     * 根据错误码作差异化提示
     */
    private void handleConnectError(final int code) {
        // Codes 3031, 3032 and 3034 go to showTokenError, which also clears the stored authority;
        // every other code only shows a mapped message. Example: 3032 gives the generic token
        // error with 3032 filled in, while 3004 gives its own fixed message.
        if (code == 3031 || code == 3032 || code == 3034) {
            showTokenError(code);
        } else {
            showErrorMessage(this, code);
        }
    }

    /**
     * Loads ad slot 2100 at once. Its listener calls showInterstitialAd from onLoaded, so the ad
     * appears as soon as it is ready, provided the show conditions hold.
     */
    private void loadLoginInterstitialAd() {
        interstitialAd = new InterstitialAdManager(this, 2100);
        interstitialAd.setListener(createInterstitialListener());
        interstitialAd.reload();
        AppLogger.logDebug(TAG, "用户登录返回数据 开始加载广告");
    }

    /**
     * The preference holds a time, and a speed test under the same key runs only when the current
     * time is past it. With no stored value (0) the test always runs.
     */
    private void reportSpeedTypeBeforeVpn() {
        long saveTime = CommonUtils.getLongPreference(getApplicationContext(), "Speed_type_before_vpn", 0L);
        if (System.currentTimeMillis() > saveTime) {
            NetworkSpeedTester speedTester = new NetworkSpeedTester(getApplicationContext());
            speedTester.startSpeedTest(null, null, "Speed_type_before_vpn");
        }
    }

    /**
     * Runs on the worker thread from connectWithLine. isConnecting is set before the rule check,
     * so the handler clears it again on the empty-rule path. It passes the line credentials, the
     * authority key and token and the rule text. When smart mode is on, the selected app packages
     * go in the last list argument; otherwise null does. The connect result does not come back
     * here but later through VpnResultReceiver.
     */
    private void startV2rayConnect(ConnectParam connectParam, VpnLine selectedLine) {
        isConnecting = true;
        String rule = CommonUtils.getRuleFile(getApplicationContext(), selectedLine);
        // An empty rule file ends the attempt: the handler restores the launch button and shows a
        // toast.
        if (TextUtils.isEmpty(rule)) {
            Message resultMsg = messageHandler.obtainMessage();
            resultMsg.what = VpnResultHandler.MSG_CONNECT_RULE_EMPTY;
            messageHandler.sendMessage(resultMsg);
            return;
        }
        V2rayUtils.INSTANCE.connect(getApplicationContext(), selectedLine.getProvider(), selectedLine.getMethod(), selectedLine.getPassword(), selectedLine.getHost(), selectedLine.getPort(), connectParam.getAuthKey(), connectParam.getToken(), rule, AuthUtils.isSmartModelsEnabled(getApplicationContext()) ? CommonUtils.getSelectedAppPackages(getApplicationContext()) : null, false);
    }

    /**
     * Wires the focusable tiles to this activity's click and focus listeners, gives the launch
     * button first focus, and fills the proxy mode and current line labels. currentLineText must
     * be found before refreshCurrentLineText runs. The native ad request for slot 4700 is
     * asynchronous, and the ad tile is only filled if the listener gets a non-blank description.
     */
    private void initViews() {
        boolean smartModeEnabled = AuthUtils.isSmartModelsEnabled(getApplicationContext());

        // 启动按钮
        launchButton = findViewById(R.id.vpn_lunch_button);
        launchButton.setFocusable(true);
        launchButton.setOnClickListener(this);
        launchButton.setOnFocusChangeListener(this);
        launchButton.requestFocus();

        // 会员信息项
        LinearLayout vipInfoItem = findViewById(R.id.ll_vip_info);
        vipInfoItem.setFocusable(true);
        vipInfoItem.setOnClickListener(this);
        vipInfoItem.setOnFocusChangeListener(this);

        RelativeLayout currentLineReView = findViewById(R.id.rl_current_line);
        currentLineReView.setFocusable(true);
        currentLineReView.setOnClickListener(this);
        currentLineReView.setOnFocusChangeListener(this);

        RelativeLayout smartModeRelView = findViewById(R.id.rl_smart_mode);
        smartModeRelView.setFocusable(true);
        smartModeRelView.setOnClickListener(this);
        smartModeRelView.setOnFocusChangeListener(this);

        myPageLayout = findViewById(R.id.my_page_ib);
        myPageLayout.setFocusable(true);
        myPageLayout.setOnClickListener(this);
        myPageLayout.setOnFocusChangeListener(this);

        vipTimeText = findViewById(R.id.main_vip_time_text);
        currentLineText = findViewById(R.id.text_current_line);

        proxyModeText = findViewById(R.id.proxy_model);
        proxyModeText.setText(getString(smartModeEnabled ? R.string.proxy_mode_smart : R.string.proxy_mode_final));

        refreshCurrentLineText();

        // 广告板块
        adLayout = findViewById(R.id.id_ad_layout);
        adLayout.setFocusable(true);
        adLayout.setOnClickListener(this);
        adLayout.setOnFocusChangeListener(this);
        adContentText = findViewById(R.id.id_ad_content);
        NativeAdLoader nativeAdLoader = new NativeAdLoader(this);
        nativeAdLoader.setListener(createNativeAdListener());
        List<Integer> cids = new ArrayList<Integer>();
        cids.add(4700); // 广告位
        nativeAdLoader.setAdIds(cids);
        nativeAdLoader.requestAds();        // 请求广告数据
    }

    /**
     * Sets InvpnApplication.isEnabled from the real VPN state rather than from the last known
     * flag. With a tunnel up the button shows disconnect with status 2; otherwise it shows launch
     * with status 4, and the two progress colors swap between the states. Called from onCreate and
     * onResume.
     */
    private void refreshLaunchButton() {
        boolean vpn = V2rayUtils.INSTANCE.isOpenVPN(getApplicationContext());
        AppLogger.logDebug(TAG, "isRunningVpn = " + vpn + "  InvpnApplication.isLauncher=" + InvpnApplication.isEnabled);
        if (vpn) {
            InvpnApplication.isEnabled = Boolean.TRUE;
            launchButton.setStatus(2, getResources().getString(R.string.disconnect), true);
            launchButton.setProgressColor(getResources().getColor(R.color.cl009756), getResources().getColor(R.color.vip_focus_color));
        } else {
            InvpnApplication.isEnabled = Boolean.FALSE;
            launchButton.setStatus(4, getResources().getString(R.string.launch), true);
            launchButton.setProgressColor(getResources().getColor(R.color.vip_focus_color), getResources().getColor(R.color.cl009756));
        }
    }

    /**
     * Shown only the first time startVpn passes its network check. startVpn clears the flag before
     * showing the dialog, so closing it without confirming does not bring it back; confirming goes
     * on to connectVpn.
     */
    private void showNotifyConfirmDialog() {
        NotifyClickConfirmDlg notifyClickDlg = new NotifyClickConfirmDlg(this);
        notifyClickDlg.setSureClickListener(new NotifyClickConfirmDlg.onSureClickListener() {
            @Override
            public void onSure() {
                connectVpn();
            }
        });
        notifyClickDlg.show();
    }

    /**
     * 下线
     */
    private void disconnectVpn(int requestCode) {
        // Used to reconnect after a line or mode change. When a tunnel is up it records disconnect
        // analytics, locks the button in the disconnecting state and stops the service on a worker
        // thread. Either way disconnectHandler later calls startVpn; with no tunnel up it goes
        // straight to message 257.
        lastRequestCode = requestCode;
        if (V2rayUtils.INSTANCE.isOpenVPN(getApplicationContext())) {
            disconnectParams.clear();
            disconnectParams.put("smart_mode", (AuthUtils.isSmartModelsEnabled(getApplicationContext()) ? 1 : 0));
            disconnectParams.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(this));
            disconnectParams.put("mcc", DeviceInfoUtils.getMcc(this));
            disconnectParams.put("mnc", DeviceInfoUtils.getMnc(this));
            VpnLine connectedLine = VpnLineManager.getSelectedLine(getApplicationContext());
            if (connectedLine != null) {
                disconnectParams.put("line_name", AnalyticsUtils.getChineseLineName(connectedLine.getLineName()));
                disconnectParams.put("line", connectedLine.getHost());
                disconnectParams.put("port", connectedLine.getPort());
            }

            // Not clickable, so no new request can start while the stop is being polled.
            launchButton.setClickable(false);
            launchButton.setStatus(3, getResources().getString(R.string.disconnecting), false);
            launchButton.startTimer();

            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Stops the service, then checks the VPN state up to three times with a pause
                    // of up to 2000 ms before each check. The restart therefore comes after about
                    // 2, 4 or 6 seconds; message 258 after the third failed check restarts as
                    // well.
                    V2rayUtils.INSTANCE.stopVService(getApplicationContext(), true);
                    for (int i = 0; i < 3; i++) {
                        AppLogger.logDebug(TAG, "vpn下线" + i);
                        // wait needs the monitor of the object it is called on, here the Runnable
                        // itself, so this works as a bounded pause.
                        synchronized (this) {
                            try {
                                wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!V2rayUtils.INSTANCE.isOpenVPN(getApplicationContext())) {
                            disconnectHandler.sendEmptyMessage(257);
                            return;
                        }
                    }
                    disconnectHandler.sendEmptyMessage(258);
                }
            });
        } else {
            disconnectHandler.sendEmptyMessage(257);
        }
    }


    /**
     * 记录选路统计数据
     */
    private void recordConnectStatistics(VpnLine selectedLine) {
        // Fills statusParams for the coming StartConnectVPN event; a null line records nothing.
        // is_auto is true for both auto modes, which get fixed labels, while manual mode records
        // the line's name, host and port. is_change_line compares the current mode with the one
        // saved under key_old_select_mode (default MODE_SMART). A different mode saves the new one
        // and gives true; the same manual mode asks CommonUtils.updateSelectedLine; the same auto
        // mode gives false. Example: saved MODE_FREE_AUTO, now MODE_MANUAL gives true and saves
        // MODE_MANUAL.
        if (selectedLine == null) {
            return;
        }
        statusParams.clear();
        int selectModel = VpnLineManager.getSelectMode(getApplicationContext());
        statusParams.put("is_auto", (selectModel == VpnLineManager.MODE_FREE_AUTO || selectModel == VpnLineManager.MODE_VIP_AUTO));
        if (selectModel == VpnLineManager.MODE_FREE_AUTO) {
            statusParams.put("line_name", "免费自动选路");
        } else if (selectModel == VpnLineManager.MODE_VIP_AUTO) {
            statusParams.put("line_name", "会员自动选路");
        } else if (selectModel == VpnLineManager.MODE_MANUAL) {
            disconnectParams.put("line_name", AnalyticsUtils.getChineseLineName(selectedLine.getLineName()));
            statusParams.put("line_name", AnalyticsUtils.getChineseLineName(selectedLine.getLineName()));
            statusParams.put("line", selectedLine.getHost());
            statusParams.put("port", selectedLine.getPort());
        }
        int oldSelectModel = CommonUtils.getIntPreference(getApplicationContext(), "key_old_select_mode", VpnLineManager.MODE_SMART);

        if (oldSelectModel == selectModel) {
            if (selectModel == VpnLineManager.MODE_MANUAL) {
                boolean lineChanged = CommonUtils.updateSelectedLine(getApplicationContext(), selectedLine);
                statusParams.put("is_change_line", lineChanged);
            } else {
                statusParams.put("is_change_line", false);
            }
        } else {
            CommonUtils.saveIntPreference(getApplicationContext(), "key_old_select_mode", selectModel);
            statusParams.put("is_change_line", true);
        }
        statusParams.put("smart_mode", (AuthUtils.isSmartModelsEnabled(getApplicationContext()) ? 1 : 0));
        statusParams.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(getApplicationContext()));
        statusParams.put("mcc", DeviceInfoUtils.getMcc(getApplicationContext()));
        statusParams.put("mnc", DeviceInfoUtils.getMnc(getApplicationContext()));
    }

    /**
     * Returns early once the activity is finishing, since handler messages can call it. It shows
     * the please-choose label until cached lines exist, then the label for the current selection
     * mode.
     */
    private void refreshCurrentLineText() {
        if (isFinishing()) return;
        if (!VpnLineManager.getInstance().hasCachedLines(getApplicationContext())) {
            currentLineText.setText(getResources().getString(R.string.please_choose));
        } else {
            String readyLabel = VpnLineManager.getSelectModeLabel(getApplicationContext());
            AppLogger.logDebug(TAG, "展示用户选择的线路---->" + readyLabel);
            currentLineText.setText(readyLabel);
        }
    }

    /**
     * Locks the button in status 1 with the connecting text and starts its timer until a result
     * message or broadcast changes the status.
     */
    private void showConnectingState() {
        String statusText = getResources().getString(R.string.connecting_china);
        launchButton.setClickable(false);
        launchButton.setStatus(1, statusText, false);
        launchButton.startTimer();
    }

    /**
     * Logs the popup. On phones it adds a confirm button that opens a download page in the browser
     * through ACTION_VIEW; the other layout only has the acknowledge button. Both cancel paths log
     * the same click event.
     */
    private void showUpdateDialog() {
        AnalyticsUtils.logAlertPopup(getApplicationContext(), "更新提醒");
        if (InvpnApplication.isPhone) {
            VersionDlg1 unReminderDlg = new VersionDlg1(this);
            unReminderDlg.setTitleText(getResources().getString(R.string.home_update_note_normal_4))
                    .setCancelText(getResources().getString(R.string.common_know))
                    .setConfirmText(getResources().getString(R.string.home_update_now))
                    .setCancelClickListener(new VersionDlg1.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            AnalyticsUtils.logAlertPopupClick(getApplicationContext(), "更新提醒", "知道了");
                        }
                    }).setSureClickListener(new VersionDlg1.onSureClickListener() {
                @Override
                public void onSure(String sureText) {
                    AnalyticsUtils.logAlertPopupClick(getApplicationContext(), "更新提醒", "立即更新");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://www.download.example/software/Android.html");
                    intent.setData(uri);
                    startActivity(intent);
                }
            }).show();
        } else {
            VersionDlg1 unReminderDlg = new VersionDlg1(this);
            unReminderDlg.setTitleText(getResources().getString(R.string.home_update_note_normal_4))
                    .setCancelText(getResources().getString(R.string.common_know))
                    .setCancelClickListener(new VersionDlg1.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            AnalyticsUtils.logAlertPopupClick(getApplicationContext(), "更新提醒", "知道了");
                        }
                    }).show();
        }
    }

    /**
     * Shows the login interstitial only when the ad has loaded and the activity is not finishing.
     * On the non-phone layout it also waits until the VPN component check has finished. It is
     * called both from the ad's onLoaded and from the ready dialog's close, so whichever of these
     * comes last can show it.
     */
    private void showInterstitialAd() {
        boolean isShowCheck = CommonUtils.getBooleanPreference(getApplicationContext(), "check_vpn_component", false);
        if (isShowCheck || InvpnApplication.isPhone) {
            if (interstitialAd != null && interstitialAd.isLoaded() && !isFinishing()) {
                interstitialAd.show(this);
            }
        }
    }

    /**
     * Code 3034 gets its own message; 3031 and 3032 show the generic token error with the code
     * inserted. All three clear vpn_authority_info and refresh the user group. With the cached
     * authority empty, onResume asks a VIP user for new authority once the update time has passed.
     */
    private void showTokenError(int code) {
        if (code == 3034) {
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.ine_err_3034);
        } else {
            String errorTip = String.format(getResources().getString(R.string.ine_token_err), String.valueOf(code));
            ToastUtil.showShortToastText(getApplicationContext(), errorTip);
        }
        CommonUtils.saveStringPreference(getApplicationContext(), "vpn_authority_info", "");
        BackendService.refreshUserGroup(getApplicationContext(), null);
    }

    /**
     * Maps a connect error code to a message resource. Seven codes share the feedback message, and
     * four resources contain a placeholder that receives the code as text. Example: 3041 shows the
     * feedback text with 3041 filled in, 3006 shows its own fixed text, and an unlisted code such
     * as 5000 falls to the default message. The toast is shown long.
     */
    private void showErrorMessage(final Context mContext, final int code) {
        int msgID;
        String msg;
        switch (code) {
            case 3004:
                msgID = R.string.ine_err_3004;
                break;
            case 3005:
            case 3041:
            case 3042:
            case 3043:
            case 3044:
            case 3033:
            case 3036:
                msgID = R.string.ine_err_hurry_feedback;
                break;
            case 3006:
                msgID = R.string.ine_err_3006;
                break;
            case 3007:
                msgID = R.string.ine_err_3007;
                break;
            case 3009:
                msgID = R.string.ine_err_analysis_dns;
                break;
            case 3012:
                msgID = R.string.ine_err_3012;
                break;
            case 3025:
                msgID = R.string.ine_err_3025;
                break;
            case 3030:
                msgID = R.string.ine_err_3030;
                break;
            case 4000:
                msgID = R.string.ine_login_info_err;
                break;
            case 3035:
                msgID = R.string.ine_err_3035;
                break;
            case 3047:
                msgID = R.string.ine_err_3047;
                break;
            default:
                msgID = R.string.ine_err_default;
                break;
        }
        if (msgID == R.string.ine_err_3007 || msgID == R.string.ine_err_3012 ||
                msgID == R.string.ine_err_3030 || msgID == R.string.ine_err_hurry_feedback) {
            msg = String.format(mContext.getResources().getString(msgID), String.valueOf(code));
        } else {
            msg = mContext.getResources().getString(msgID);
        }
        AppLogger.logDebug(TAG, "code:" + code + "msg:" + msg);
        ToastUtil.showLongToastText(mContext, msg);
    }

    /**
     * Chooses stop or start from the global enabled flag, not from the service state;
     * refreshLaunchButton, stopVpn and the broadcast results keep that flag current.
     */
    private void onLaunchButtonClick() {
        if (InvpnApplication.isEnabled) {
            stopVpn();
        } else {
            startVpn();
        }
    }

    /**
     * Chooses how to connect from the saved selection mode. MODE_SMART means no line has been
     * chosen, so only a toast is shown. A manual line whose mode is 1 needs a logged-in VIP user
     * with privilege for that line; otherwise the login page, the VIP page or a toast ends the
     * attempt. VIP auto mode sends non-VIP users to the login or VIP page. Every other case
     * auto-selects a line and posts the result to messageHandler.
     */
    private void connectVpn() {
        int vpnMode = VpnLineManager.getSelectMode(getApplicationContext());
        if (vpnMode == VpnLineManager.MODE_SMART) {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.please_first_choose), Toast.LENGTH_LONG).show();
        } else if (vpnMode == VpnLineManager.MODE_MANUAL) {
            VpnLine selectLine = VpnLineManager.getSelectedLine(getApplicationContext());
            if (selectLine != null && selectLine.getMode() == 1) {
                long userId = UserCache.getInstance().getUserId(getApplicationContext());
                if (userId <= 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    return;
                } else if (!UserCache.getInstance().isVip(getApplicationContext())) {
                    startActivity(new Intent(getApplicationContext(), MyVipActivity.class));
                    return;
                } else {
                    if (!VpnLineManager.getInstance().hasPrivilegeForLine(selectLine)) {
                        ToastUtil.showLongToastText(getApplicationContext(), getResources().getString(R.string.select_privilege_toast));
                        return;
                    }
                }
            }
            // Manual lines whose mode is not 1 skip the account checks and connect directly.
            showConnectingState();
            connectWithLine(selectLine);
        } else if (vpnMode == VpnLineManager.MODE_VIP_AUTO && !UserCache.getInstance().isVip(getApplicationContext())) {
            if (!UserCache.getInstance().isLoggedIn(getApplicationContext())) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), MyVipActivity.class));
            }
        } else {
            showConnectingState();
            AppLogger.logDebug(logTag, "选择最快线路");
            // The result is forwarded as a MSG_LINES_LOADED message with the code in arg1 and the
            // list in obj, so the handler applies it; onLineCount is not used here.
            VpnLineManager.getInstance().autoSelectLine(getApplicationContext(), new VpnLineManager.LineSelectCallback() {
                @Override
                public void onLinesSelected(final int code, final List<VpnLine> freeLines) {
                    Message message = messageHandler.obtainMessage();
                    message.what = VpnResultHandler.MSG_LINES_LOADED;
                    message.arg1 = code;
                    message.obj = freeLines;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onLineCount(int count) {
                }
            });
        }
    }

    /**
     * Uses a non-empty local IP address as a basic network check. On the first launch
     * first_dialog_flag is cleared and the confirm dialog comes before connectVpn; after that
     * connectVpn runs directly.
     */
    private void startVpn() {
        String localIp = DeviceInfoUtils.getLocalIpAddress();
        if (!TextUtils.isEmpty(localIp)) {
            boolean firstOpen = CommonUtils.getBooleanPreference(getApplicationContext(), "first_dialog_flag", true);
            if (firstOpen) {
                CommonUtils.saveBooleanPreference(getApplicationContext(), "first_dialog_flag", false);
                showNotifyConfirmDialog();
            } else {
                AppLogger.logDebug(logTag, "启动VPN按钮");
                connectVpn();
            }
        } else {
            ToastUtil.showLongToastText(getApplicationContext(), getString(R.string.internet_error));
        }
    }

    /**
     * Fills disconnectParams from the selected line and device data, sets the global flag to false
     * and shows the disconnecting state with the button still clickable. The broadcast with key 41
     * then resets the button and sends EndConnectVPN.
     */
    private void stopVpn() {
        disconnectParams.clear();
        disconnectParams.put("smart_mode", (AuthUtils.isSmartModelsEnabled(getApplicationContext()) ? 1 : 0));
        disconnectParams.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(getApplicationContext()));
        disconnectParams.put("mcc", DeviceInfoUtils.getMcc(getApplicationContext()));
        disconnectParams.put("mnc", DeviceInfoUtils.getMnc(getApplicationContext()));
        VpnLine connectedLine = VpnLineManager.getSelectedLine(getApplicationContext());
        if (connectedLine != null) {
            disconnectParams.put("line_name", AnalyticsUtils.getChineseLineName(connectedLine.getLineName()));
            disconnectParams.put("line", connectedLine.getHost());
            disconnectParams.put("port", connectedLine.getPort());
        }

        // The flag changes before the service confirms the stop, so a second press in this window
        // goes to startVpn.
        InvpnApplication.isEnabled = Boolean.FALSE;
        launchButton.setStatus(3, getResources().getString(R.string.disconnecting), true);
        launchButton.startTimer();

        V2rayUtils.INSTANCE.stopVService(getApplicationContext(), true);
    }

    /**
     * Sends a VPNEnableCheck event with one boolean property.
     */
    private void reportVpnEnableCheck(boolean enable) {
        Map<String, Object> checkParams = new HashMap<>(4);
        checkParams.put("vpn_enable", enable);
        AnalyticsUtils.track(getApplicationContext(), "VPNEnableCheck", checkParams);
    }

    /**
     * Starts background refreshes at launch: server lines only when a token is cached, DNS
     * resolution, module control only when its last success time is not today, client
     * configuration, the user group only for a positive user id, and the payment public key.
     */
    public void initAppServices() {
        if (!TextUtils.isEmpty(UserCache.getInstance().getToken(getApplicationContext()))) {
            VpnLineManager.getInstance().refreshLinesAsync(getApplicationContext());
        }
        // 解析域名
        BackendService backendService = new BackendService();
        backendService.resolveDnsHosts(getApplicationContext());

        boolean sameDay = CommonUtils.isToday(CommonUtils.getLongPreference(getApplicationContext(), "module_control_success_time", 0L));
        if (!sameDay) {
            backendService.requestModuleControl(getApplicationContext());
        }
        // 更新全局设置
        backendService.updateClientConfig(getApplicationContext(), null);
        // 刷新用户组
        long userId = UserCache.getInstance().getUserId(getApplicationContext());
        if (userId > 0) {
            BackendService.refreshUserGroup(getApplicationContext(), null);
        }
        // 更新Google公钥
        PayHelper.fetchGooglePublicKey(getApplicationContext(), null);
    }

    /**
     * Request 1 is the proxy mode page started from onClick. Its label is refreshed from the
     * stored setting, and an isReconnect extra starts the same stop-then-start as request 0; a
     * null result Intent or a missing extra only updates the label. Request 199 is the VPN consent
     * screen started by checkVpnComponent, and the ready dialog is shown whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(logTag, "InvpnActivity onActivityResult 收到回调 requestCode === " + requestCode + " resultCode === " + resultCode);
        // Request 0 is the line selection page started from onClick;
        // choosing a line there stops and restarts the VPN.
        if (resultCode == RESULT_OK && requestCode == 0) {
            disconnectVpn(0x2c8);
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            boolean smartModeOn = AuthUtils.isSmartModelsEnabled(getApplicationContext());
            proxyModeText.setText(getString(smartModeOn ? R.string.proxy_mode_smart : R.string.proxy_mode_final));
            if (data != null) {
                boolean isReconnect = data.getBooleanExtra("isReconnect", false);
                if (isReconnect) {
                    disconnectVpn(0x294);
                }
            }
        } else if (requestCode == 199) {
            showVpnComponentReadyDialog();
        }
    }

    /**
     * Routes clicks on the tiles. The ad tile opens the URL of the content set by the native ad
     * listener, and only when such content was set. The line and proxy mode pages are started for
     * results 0 and 1, which onActivityResult turns into reconnects. Every click is reported to
     * the analytics helper after its branch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.id_ad_layout) {
            if (adContentText.getAdsSdkContent() != null) {
                SchemeRouter.openUrl(getApplicationContext(), adContentText.getAdsSdkContent().getUrl(), "4700");
            }
        } else if (v.getId() == R.id.ll_vip_info) {
            startActivity(new Intent(getApplicationContext(), MyVipActivity.class));
        } else if (v.getId() == R.id.my_page_ib) {
            startActivity(new Intent(getApplicationContext(), UserInfoActivity.class));
        } else if (v.getId() == R.id.rl_current_line) {
            Intent servicePageIntent = new Intent(getApplicationContext(), SelectServiceActivity.class);
            servicePageIntent.putExtra("param", "");
            servicePageIntent.putExtra("isStarting", isConnecting);
            startActivityForResult(servicePageIntent, 0);
        } else if (v.getId() == R.id.rl_smart_mode) {
            Intent smartModeIntent = new Intent(getApplicationContext(), IntelligentModelMainAty.class);
            startActivityForResult(smartModeIntent, 1);
        } else if (v.getId() == R.id.vpn_lunch_button) {
            onLaunchButtonClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called when setContentView runs in onCreate. After a 2 second delay it starts the VPN if the
     * launching intent carries a broadcast_startVpn value ending in start and boot start is
     * enabled in preferences. Because the runnable is posted, it runs only after onCreate has
     * returned, when messageHandler and the views exist.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    String acitonStr = intent.getStringExtra("broadcast_startVpn");
                    if (acitonStr != null && acitonStr.endsWith("start")) {
                        boolean isBootStart = CommonUtils.getBooleanPreference(getApplicationContext(), "boot_completed_start_vpn", false);
                        if (isBootStart) {
                            startVpn();
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * Sets the layout by device type, then creates messageHandler and registers the result
     * receiver before any connect can be requested. A user with login state 0 gets the locally
     * cached lines and a login whose result 119 loads the interstitial. initViews must run before
     * refreshLaunchButton, which uses the launch button. The VPN component check runs only on the
     * non-phone layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.activity_invpn);
        } else {
            setContentView(R.layout.activity_invpn_h);
        }
        messageHandler = new VpnResultHandler(this);

        vpnResultReceiver = new VpnResultReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.BROADCAST_ACTION_ACTIVITY);
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so it only
        // gets broadcasts sent within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(vpnResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(vpnResultReceiver, intentFilter);
        }

        int loginStatus = UserCache.getInstance().getLoginState(getApplicationContext());
        if (loginStatus == 0) {
            VpnLineManager.getInstance().loadLocalLines(getApplicationContext());
            LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                @Override
                public void onResult(int loginRet, String resultMessage) {
                    AppLogger.logDebug(TAG, "用户登录返回数据 " + loginRet);
                    if (loginRet == 119) {
                        loadLoginInterstitialAd();
                    }
                }
            });
        }

        initAppServices();
        initViews();

        reportSpeedTypeBeforeVpn();
        refreshLaunchButton();
        DeviceInfoUtils.logSystemInfo(this);

        if (!InvpnApplication.isPhone) {
            checkVpnComponent();
        }
        checkUpdateReminder();
    }

    /**
     * Unregisters the receiver from onCreate so no result reaches this activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        AppLogger.logDebug(logTag, "===InvpnActivity onDestroy===");
        if (vpnResultReceiver != null) {
            unregisterReceiver(vpnResultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Every focused view grows with a scale animation and shrinks when it loses focus. The tiles,
     * the ad tile and the update dialog buttons also swap background drawables. The lint
     * suppression covers the switch on resource ids and the direct drawable loading.
     */
    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            //聚焦执行动画，使控件放大
            Animation focusAn = AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2);
            v.startAnimation(focusAn);
        } else {
            //失去焦点，使控件缩小
            Animation unFocusAn = AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2);
            v.startAnimation(unFocusAn);
        }

        switch (v.getId()) {
            case R.id.my_page_ib:
            case R.id.rl_current_line:
            case R.id.rl_smart_mode: {
                if (hasFocus) {
                    v.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.main_item_normal));
                }
            }
            break;
            case R.id.id_ad_layout: {
                if (hasFocus) {
                    adLayout.setBackground(getDrawable(R.drawable.main_ad_bg_focus));
                } else {
                    adLayout.setBackground(getDrawable(R.drawable.main_ad_bg));
                }
            }
            break;
            case R.id.id_update_cancel:
            case R.id.id_update_confirm: {
                if (hasFocus) {
                    v.setBackground(getResources().getDrawable(R.drawable.account_logout_button_focus));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.account_logout_button));
                }
            }
            break;
        }
    }

    /**
     * Refreshes what other pages can change: the line label, the login label and the VIP end time
     * from cached preferences. A VIP user whose authority update time has passed and whose cached
     * authority is empty gets an authority refresh. A stored free authority triggers a free
     * connect parameter request on a worker thread. The launch button is synced with the real VPN
     * state last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCurrentLineText();
        if (UserCache.getInstance().isLoggedIn(getApplicationContext())) {
            TextView loginStatusText = myPageLayout.findViewById(R.id.main_login_status);
            loginStatusText.setText(getString(R.string.main_login));
        } else {
            TextView loginStatusText = myPageLayout.findViewById(R.id.main_login_status);
            loginStatusText.setText(getString(R.string.main_no_login));
        }

        boolean is_vip = CommonUtils.getBooleanPreference(getApplicationContext(), "user_is_vip", false);
        // 会员时间
        if (is_vip) {
            long endTime = CommonUtils.getLongPreference(getApplicationContext(), "user_vip_end_time", 0);
            String strEndTime = DateTimeUtil.formatDateTimeMinutes(endTime);
            vipTimeText.setText(strEndTime);
            vipTimeText.setVisibility(View.VISIBLE);
        } else {
            vipTimeText.setVisibility(View.GONE);
        }

        if (is_vip && System.currentTimeMillis() > UserCache.getInstance().getAuthorityUpdateTime(getApplicationContext())) {
            String authorityInfo = CommonUtils.getStringPreference(getApplicationContext(), "vpn_authority_info", "");
            if (TextUtils.isEmpty(authorityInfo)) {
                CommonUtils.refreshAuthority(getApplicationContext());
            }
        }

        String freeInfo = CommonUtils.getStringPreference(getApplicationContext(), "vpn_free_authority_info", "");
        if (!TextUtils.isEmpty(freeInfo)) {
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BackendService backendService = new BackendService();
                    backendService.requestFreeConnectParam(getApplicationContext());
                }
            });
        }
        refreshLaunchButton();
    }


    /**
     * 上报连接时的网络状况
     */
    private void reportNetworkCheck() {
        // Pings the selected line's host on a worker thread and sends CheckNetwork, with
        // ping_result true unless the ping returned -1. Called after a start success broadcast.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                VpnLine selectedLine = VpnLineManager.getSelectedLine(getApplicationContext());
                if (selectedLine != null) {
                    String ip = selectedLine.getHost();
                    long checkPingResult = Ping.ping(ip);
                    AppLogger.logDebug(TAG, "测试线路结果：" + checkPingResult);
                    Map<String, Object> checkArgs = new HashMap<>();
                    checkArgs.put("smart_mode", (AuthUtils.isSmartModelsEnabled(getApplicationContext()) ? 1 : 0));
                    checkArgs.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(getApplicationContext()));
                    checkArgs.put("mcc", DeviceInfoUtils.getMcc(getApplicationContext()));
                    checkArgs.put("mnc", DeviceInfoUtils.getMnc(getApplicationContext()));
                    checkArgs.put("line", ip);
                    checkArgs.put("port", selectedLine.getPort());
                    checkArgs.put("line_name", AnalyticsUtils.getChineseLineName(selectedLine.getLineName()));
                    checkArgs.put("ping_result", (checkPingResult != -1));
                    trackEvent("CheckNetwork", checkArgs);
                }
            }
        });
    }

    /**
     * 连接指定线路
     */
    private void connectWithLine(VpnLine connectLine) {
        // Reads the authority on a worker thread. An invalid authority is refreshed once and read
        // again. If it is still invalid, a MSG_CONNECT_FAILED message with code 4000 resets the
        // button and shows the login information error. Statistics are recorded and the connect
        // started only with a valid authority.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ConnectParam connectAuthority = AuthUtils.getAuthority(getApplicationContext());

                // 如果鉴权信息有问题，请求一次
                if (!AuthUtils.isParamValid(connectAuthority)) {
                    BackendService backendService = new BackendService();
                    backendService.refreshInVpnAuthority(getApplicationContext());
                    connectAuthority = AuthUtils.getAuthority(getApplicationContext());
                }
                if (!AuthUtils.isParamValid(connectAuthority)) {
                    Message resultMsg = messageHandler.obtainMessage();
                    resultMsg.what = VpnResultHandler.MSG_CONNECT_FAILED;
                    resultMsg.arg1 = 4000; // 连接鉴权
                    resultMsg.obj = "没有获得鉴权信息";
                    messageHandler.sendMessage(resultMsg);
                    return;
                }
                recordConnectStatistics(connectLine);
                startV2rayConnect(connectAuthority, connectLine);
            }
        });
    }

    /**
     * Listener for the login interstitial on slot 2100. onLoaded tries to show it and a click
     * opens the content URL with the slot id; the other callbacks only log.
     */
    private InterstitialAdManager.Listener createInterstitialListener() {
        return new InterstitialAdManager.Listener() {
            @Override
            public void onLoaded() {
                AppLogger.logDebug(TAG, "2100 广告加载完成");
                showInterstitialAd();
            }

            @Override
            public void onClick(InterstitialAdManager ins, AdsSdkContent content) {
                AppLogger.logDebug(TAG, "2100 广告被点击");
                SchemeRouter.openUrl(InvpnActivity.this, content.getUrl(), String.valueOf(2100));
            }

            @Override
            public void onResult(InterstitialAdManager ins, int status) {
                AppLogger.logDebug(TAG, "2100 广告 onInterstitialOneErr");
            }

            @Override
            public void onReady(InterstitialAdManager ins) {
                AppLogger.logDebug(TAG, "2100 广告加载 onInterstitialShown");
            }

            @Override
            public void onRecordRead(String type, String content) {
                AppLogger.logDebug(TAG, "2100 广告开始加载");
            }

            @Override
            public void onClose() {
                AppLogger.logDebug(TAG, "2100 广告被关闭");
            }

            @Override
            public void onError(InterstitialAdManager ins, AdErrorCode errorCode) {
                AppLogger.logDebug(TAG, "2100 广告加载失败 " + errorCode.getCode() + "  " + errorCode.getMessage());
            }
        };
    }

    /**
     * Takes the first content of the first ad. Only when its description is not blank does it show
     * the ad tile with that text scrolling horizontally and keep the content for click handling.
     * Empty lists, null entries and blank text leave the tile as laid out.
     */
    private NativeAdListener createNativeAdListener() {
        return new NativeAdListener() {

            @Override
            public void onCustomRender(NativeAdLoader adLoader) {
            }

            @Override
            public void onAdsLoaded(List<AdsIn> ads) {
                AppLogger.logDebug(TAG, "加载原生广告结束");
                if (ads != null && ads.size() > 0) {
                    AdsIn adsIn = ads.get(0);
                    if (adsIn != null && adsIn.getInfo() != null && adsIn.getInfo().size() > 0) {
                        AdsSdkContent adsSdkContent = adsIn.getInfo().get(0);
                        if (adsSdkContent != null) {
                            String des = adsSdkContent.getDesc();
                            AppLogger.logDebug(TAG, "广告描述 " + des);
                            if (des != null && des.trim().length() > 0) {
                                adLayout.setVisibility(View.VISIBLE);
                                adContentText.setVisibility(View.VISIBLE);
                                adContentText.setAdsSdkContent(adsSdkContent);
                                adContentText.setHorizontal(true);
                                adContentText.setText(des);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadError(String requestId, String error) {
            }

            @Override
            public void onMultipleAdsShown(NativeAdLoader adLoader) {
            }

            @Override
            public void onError(NativeAdLoader adLoader, AdErrorCode errorCode) {
            }

            @Override
            public void onAdClosed(NativeAdLoader adLoader) {
            }

            @Override
            public void onShowNotAllowed(NativeAdLoader adLoader, int code) {
            }

        };
    }

    /**
     * Returns false, so key events are never consumed here.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable. Messages are dropped when the reference is cleared or the
     * activity is finishing; every other message first clears isConnecting.
     */
    private static class VpnResultHandler extends Handler {

        /**
         * Message codes: lines from auto-selection, an empty rule file, and a failed connect with
         * the error code in arg1 and a text in obj.
         */
        public static final int MSG_LINES_LOADED = 101;
        public static final int MSG_CONNECT_RULE_EMPTY = 102;
        public static final int MSG_CONNECT_FAILED = 103;
        private final String logTag = VpnResultHandler.class.getSimpleName();

        WeakReference<InvpnActivity> activityRef;

        public VpnResultHandler(InvpnActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message manageMsg) {
            super.handleMessage(manageMsg);
            InvpnActivity ain = activityRef.get();
            if (ain == null) {
                return;
            }
            AppLogger.logDebug(logTag, "what:" + manageMsg.what + ",arg1:" + manageMsg.arg1 + ",msg:" + manageMsg.obj);
            if (ain.isFinishing()) {
                AppLogger.logDebug(logTag, "页面不在接受回调");
                return;
            }
            ain.isConnecting = false;
            switch (manageMsg.what) {
                case MSG_CONNECT_RULE_EMPTY:
                    ToastUtil.showShortToastRes(ain, R.string.connect_rule_empty);
                    ain.launchButton.setClickable(true);
                    ain.launchButton.setStatus(-1, ain.getResources().getString(R.string.launch), true);
                    break;
                // Restores the launch button, shows the mapped error and sends EndConnectVPN with
                // status 0, the code, the text and the selected line's details.
                case MSG_CONNECT_FAILED:
                    ain.launchButton.setClickable(true);
                    ain.launchButton.setStatus(-1, ain.getResources().getString(R.string.launch), true);
                    ain.handleConnectError(manageMsg.arg1);
                    {
                        Map<String, Object> endParams = new HashMap<>();
                        endParams.put("status", 0);
                        endParams.put("code", manageMsg.arg1);
                        endParams.put("msg", (manageMsg.obj != null ? String.valueOf(manageMsg.obj) : ""));
                        endParams.put("smart_mode", (AuthUtils.isSmartModelsEnabled(ain.getApplicationContext()) ? 1 : 0));
                        endParams.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(ain.getApplicationContext()));
                        endParams.put("mcc", DeviceInfoUtils.getMcc(ain.getApplicationContext()));
                        endParams.put("mnc", DeviceInfoUtils.getMnc(ain.getApplicationContext()));
                        VpnLine connectedLine = VpnLineManager.getSelectedLine(ain.getApplicationContext());
                        if (connectedLine != null) {
                            endParams.put("line_name", AnalyticsUtils.getChineseLineName(connectedLine.getLineName()));
                            endParams.put("line", connectedLine.getHost());
                            endParams.put("port", connectedLine.getPort());
                        }
                        ain.trackEvent("EndConnectVPN", endParams);
                    }
                    break;
                // arg1 of 1 with a list means success: the first line is saved as the selection,
                // shown and connected. Any other code resets the button. Code 0 shows a start
                // failure, -1 shows please-choose, -2 opens the VIP page, and -3 shows the
                // zero-lines toast followed by please-choose; any other code only resets the
                // button.
                case MSG_LINES_LOADED:
                    if (manageMsg.arg1 == 1 && manageMsg.obj != null) {
                        List<VpnLine> linesList = (List<VpnLine>) manageMsg.obj;
                        VpnLineManager.saveSelectedLine(ain.getApplicationContext(), linesList.get(0));
                        ain.refreshCurrentLineText();
                        ain.connectWithLine(linesList.get(0));
                        return;
                    }
                    ain.launchButton.setStatus(-1, ain.getResources().getString(R.string.launch), true);
                    switch (manageMsg.arg1) {
                        case 0:
                            ToastUtil.showShortToastRes(ain, R.string.vpn_start_fail);
                            return;
                        case -1:
                            break;
                        case -2:
                            AppLogger.logDebug(logTag, "freeLines位空，跳VIP页面");
                            ain.startActivity(new Intent(ain.getApplicationContext(), MyVipActivity.class));
                            return;
                        case -3:
                            ToastUtil.showShortToastRes(ain, R.string.please_first_lines_zero);
                            break;
                        default:
                            return;
                    }
                    ToastUtil.showShortToastRes(ain, R.string.please_first_choose);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner class that holds the activity through a SoftReference and reads key, code and message
     * from each broadcast.
     */
    private class VpnResultReceiver extends BroadcastReceiver {

        SoftReference<InvpnActivity> activityRef;

        public VpnResultReceiver(InvpnActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.logDebug(TAG, "VpnResultReceiver接收到广播 === " + action);

            InvpnActivity ain = activityRef.get();
            int key = intent.getIntExtra("key", 0);
            int code = intent.getIntExtra("code", 0);
            String msgStr = intent.getStringExtra("message");
            AppLogger.logDebug(TAG, "ReceiveMessageHandler key:" + key);
            if (ain.isFinishing()) {
                AppLogger.logDebug(TAG, "页面不在接受回调");
                return;
            }
            // Every result ends the current attempt, as in VpnResultHandler.
            ain.isConnecting = false;
            switch (key) {
                // Key 41 is handled as a finished stop: the global flag goes false, the button
                // shows launch, and disconnectParams is sent as EndConnectVPN with status 1.
                case 41:
                    AppLogger.logDebug(TAG, "onStopSuccess what 4");
                    InvpnApplication.isEnabled = Boolean.FALSE;
                    ain.launchButton.setStatus(4, ain.getResources().getString(R.string.launch), true);
                    ain.disconnectParams.put("status", 1);
                    ain.disconnectParams.put("msg", "主动断开");
                    ain.trackEvent("EndConnectVPN", ain.disconnectParams);
                    break;
                // Key 31 is handled as a successful start: the button shows disconnect and a
                // network check runs. statusParams goes out as StartConnectVPN with status 1, and
                // a speed test runs once the time stored under speed_type_after_vpn has passed.
                case 31:
                    AppLogger.logDebug(TAG, "启动vpn成功");
                    InvpnApplication.isEnabled = Boolean.TRUE;
                    ain.launchButton.setStatus(2, ain.getResources().getString(R.string.disconnect), true);
                    ain.reportNetworkCheck();

                    ain.statusParams.put("status", 1);
                    ain.statusParams.put("msg", "");
                    ain.trackEvent("StartConnectVPN", ain.statusParams);

                    long testSpeed = CommonUtils.getLongPreference(ain, "speed_type_after_vpn", 0L);
                    if (System.currentTimeMillis() > testSpeed) {
                        NetworkSpeedTester speedTester = new NetworkSpeedTester(ain);
                        speedTester.startSpeedTest(null, null, "speed_type_after_vpn");
                    }
                    break;
                // Key 32 carries a code. 3053 is handled as connected; any other code resets the
                // button and shows the mapped error. Either way statusParams is sent as
                // StartConnectVPN with the code and message.
                case 32:
                    if (code == 3053) {
                        InvpnApplication.isEnabled = Boolean.TRUE;
                        ain.launchButton.setStatus(2, ain.getResources().getString(R.string.disconnect), true);
                        ain.statusParams.put("status", 1);
                    } else {
                        ain.launchButton.setStatus(-1, ain.getResources().getString(R.string.launch), true);
                        ain.handleConnectError(code);
                        ain.statusParams.put("status", 0);
                    }
                    ain.statusParams.put("code", code);
                    ain.statusParams.put("msg", msgStr);
                    ain.trackEvent("StartConnectVPN", ain.statusParams);
                    break;
                // Key 33 acts only for codes 3031 and 3034. It sends EndConnectVPN with status 0,
                // network_guard 0 and the selected line, then shows the token error, which clears
                // the stored authority. Other codes under key 33 are ignored.
                case 33:
                    if (code == 3031 || code == 3034) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("status", 0);
                        params.put("code", code);
                        params.put("msg", msgStr);
                        params.put("smart_mode", AuthUtils.isSmartModelsEnabled(ain.getApplicationContext()));
                        params.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(ain.getApplicationContext()));
                        params.put("mcc", DeviceInfoUtils.getMcc(ain.getApplicationContext()));
                        params.put("mnc", DeviceInfoUtils.getMnc(ain.getApplicationContext()));
                        params.put("network_guard", 0);
                        VpnLine connectedLine = VpnLineManager.getSelectedLine(ain.getApplicationContext());
                        if (connectedLine != null) {
                            params.put("line_name", AnalyticsUtils.getChineseLineName(connectedLine.getLineName()));
                            params.put("line", connectedLine.getHost());
                            params.put("port", connectedLine.getPort());
                        }
                        ain.trackEvent("EndConnectVPN", params);
                        ain.handleConnectError(code);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
