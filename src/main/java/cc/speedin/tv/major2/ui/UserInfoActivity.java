/*
 * A profile and settings screen that shows the account id, VIP status and app version, with four
 * focusable buttons: login/account, QQTwoDimensionCodeActivity, the boot auto-start toggle and the
 * user agreement. onCreate picks a portrait or landscape layout, then calls initViews before
 * bindListeners, because the listeners attach to views that initViews finds. Each onResume first
 * draws from cached preferences. If a user id is above zero, it then asks
 * BackendService.refreshUserGroup for fresh data. The reply reaches messageHandler, which clears
 * the refreshing flag and redraws. The auto-start choice is kept both in the
 * "boot_completed_start_vpn" preference and in autoStartEnabled, and the dialog callbacks update
 * both together.
 */
package cc.speedin.tv.major2.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.user.AccountActivity;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.view.SweetAlert.AutoStartComponentDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The activity itself is the click and focus listener for all four buttons; onClick dispatches on
 * the view id.
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener,
        OnFocusChangeListener {

    /**
     * Used as the log tag, holding the runtime simple class name.
     */
    private final String tag = getClass().getSimpleName();
    private View loginButton;
    private View addQqButton;
    private View autoStartButton;
    private View protocolButton;
    private ImageView profileImage;
    private TextView accountText;
    private TextView vipText;
    private ImageView autoStartImage;
    /**
     * Mirrors the "boot_completed_start_vpn" preference; it decides which dialog the auto-start
     * button opens.
     */
    private boolean autoStartEnabled = false;
    /**
     * Set while a refreshUserGroup request is pending, so repeated onResume calls don't start
     * overlapping requests; any message reaching messageHandler clears it.
     */
    private boolean refreshing;


    private void initViews() {
        loginButton = findViewById(R.id.id_mine_login_button);
        addQqButton = findViewById(R.id.id_mine_add_qq_button);
        autoStartButton = findViewById(R.id.id_mine_auto_start_button);
        protocolButton = findViewById(R.id.id_mine_protocol_button);

        // Sets an explicit left/right focus chain for D-pad navigation: right moves login → QQ →
        // auto-start → protocol, and left walks back the same way.
        loginButton.setNextFocusRightId(R.id.id_mine_add_qq_button);
        addQqButton.setNextFocusRightId(R.id.id_mine_auto_start_button);
        autoStartButton.setNextFocusRightId(R.id.id_mine_protocol_button);
        protocolButton.setNextFocusLeftId(R.id.id_mine_auto_start_button);
        autoStartButton.setNextFocusLeftId(R.id.id_mine_add_qq_button);
        addQqButton.setNextFocusLeftId(R.id.id_mine_login_button);


        profileImage = (ImageView) findViewById(R.id.user_profile_iv);
        accountText = (TextView) findViewById(R.id.user_account_tv);
        vipText = (TextView) findViewById(R.id.id_sv_myvip_tv);
        autoStartImage = (ImageView) findViewById(R.id.id_auto_start_img_button);
        // A preference that was never saved reads as false, so auto-start shows as off on first
        // launch.
        autoStartEnabled = CommonUtils.getBooleanPreference(getApplicationContext(), "boot_completed_start_vpn", false);
        if (autoStartEnabled) {
            autoStartImage.setImageResource(R.drawable.auto_start_on);
        } else {
            autoStartImage.setImageResource(R.drawable.auto_start_off);
        }

        TextView mVersionTv = (TextView) findViewById(R.id.version_tv);
        String version = DeviceInfoUtils.getVersionName(this);
        // The version label is built from the version_num_label string, a space and the package
        // version name.
        mVersionTv.setText(getString(R.string.version_num_label) + " " + version);
    }

    /**
     * All four buttons share this activity's onClick and onFocusChange.
     */
    private void bindListeners() {
        loginButton.setOnClickListener(this);
        addQqButton.setOnClickListener(this);
        protocolButton.setOnClickListener(this);
        autoStartButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        addQqButton.setOnFocusChangeListener(this);
        protocolButton.setOnFocusChangeListener(this);
        autoStartButton.setOnFocusChangeListener(this);
    }

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The flag is cleared for every message code, including ones the switch below ignores,
            // so a later onResume can request again.
            refreshing = false;
            switch (msg.what) {
                case 1:
                    // Code 1 means the refresh stored new data; the screen is redrawn from the
                    // updated cache.
                    refreshUserInfo();
                    break;
                case -5:
                case -12:
                    // Codes -5 and -12 go to handleErrorCode. Any other code only clears the
                    // refreshing flag.
                    handleErrorCode(msg.what);
                    break;
            }
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    });

    /**
     * Redraws the account area only from cached state, never from the network. Login state 1 shows
     * the login prompt, though a VIP with uid > 0 still gets an id line. Otherwise uid > 0 shows
     * the id and, for a VIP with a stored end time, the expiry. For example, uid 1234 with a
     * positive end time gives the mine_invpn_id label plus " 1234", and the formatted date on the
     * VIP line.
     */
    private void refreshUserInfo() {
        // A stored id of 0, the default, is treated as no account.
        long uid = CommonUtils.getLongPreference(getApplicationContext(),
                "login_user_id", 0);
        if (1 == UserCache.getInstance().getLoginState(getApplicationContext())) {
            accountText.setText(getResources().getString(R.string.mine_login_str));
            profileImage.setImageResource(R.drawable.mine_profile_notlogin);
            // In this branch vipText shows the casual-id label with the uid, not an expiry date.
            if (UserCache.getInstance().isVip(getApplicationContext()) && uid > 0) {
                vipText.setText(getResources().getString(R.string.mine_invpn_id_casual) + " " + uid);
                vipText.setVisibility(View.VISIBLE);
            } else {
                vipText.setText("");
                vipText.setVisibility(View.GONE);
            }
        } else {
            AppLogger.logDebug(tag, "id:" + uid);
            if (uid > 0) {
                profileImage.setImageResource(R.drawable.mine_profile_login);
                accountText.setText(getResources().getString(R.string.mine_invpn_id) + " " + String.valueOf(uid));

                if (UserCache.getInstance().isVip(getApplicationContext())) {
                    // The VIP end time is read from its own preference; 0 or less hides the VIP
                    // line even for a VIP.
                    long endTime = CommonUtils.getLongPreference(getApplicationContext(),
                            "user_vip_end_time",
                            0);
                    if (endTime > 0) {
                        String content = getResources().getString(R.string.mine_vip_end_time);
                        // The formatted date, padded with a space on each side, fills the
                        // placeholder in the mine_vip_end_time string.
                        content = String.format(content, " " + DateTimeUtil.formatDateTimeMinutes(endTime)
                                + " ");
                        vipText.setText(content);
                        vipText.setVisibility(View.VISIBLE);
                    } else {
                        vipText.setText("");
                        vipText.setVisibility(View.GONE);
                    }
                } else {
                    vipText.setText("");
                    vipText.setVisibility(View.GONE);
                }
            } else {
                // With no positive uid, the screen shows the same not-logged-in state as login
                // state 1, minus the VIP line.
                accountText.setText(getResources().getString(R.string.mine_login_str));
                profileImage.setImageResource(R.drawable.mine_profile_notlogin);
                vipText.setText("");
                vipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guards against starting a second request while one is pending; the flag is cleared only in
     * messageHandler.
     */
    private void requestUserInfo() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The refresh posts its result code to messageHandler, where the redraw happens.
        BackendService.refreshUserGroup(getApplicationContext(), messageHandler);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_mine_login_button:
                // A logged-in user opens AccountActivity, anyone else LoginActivity; the choice is
                // re-checked on every click.
                if (UserCache.getInstance().isLoggedIn(this)) {
                    startActivity(new Intent(getApplicationContext(), AccountActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                break;
            case R.id.id_mine_add_qq_button:
                Intent intent = new Intent(getApplicationContext(), QQTwoDimensionCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.id_mine_auto_start_button:
                // The dialog always offers the opposite of the current state. The field, the
                // preference and the icon change together, and only in the OK callback.
                if (autoStartEnabled) {
                    AutoStartComponentDlg alertDialog = new AutoStartComponentDlg(this);
                    alertDialog.setTitle(getString(R.string.auto_start_close));
                    alertDialog.setContent(getString(R.string.auto_start_close_msg));
                    alertDialog.setButtonClickListener(new AutoStartComponentDlg.onOKClickListener() {
                        @Override
                        public void onOkClick() {
                            autoStartEnabled = false;
                            CommonUtils.saveBooleanPreference(getApplicationContext(),
                                    "boot_completed_start_vpn", false);
                            autoStartImage.setImageResource(R.drawable.auto_start_off);
                        }
                    });
                    alertDialog.show();
                } else {
                    AutoStartComponentDlg alertDialog = new AutoStartComponentDlg(this);
                    alertDialog.setTitle(getString(R.string.auto_start_open));
                    alertDialog.setContent(getString(R.string.auto_start_open_msg));
                    alertDialog.setButtonClickListener(new AutoStartComponentDlg.onOKClickListener() {
                        @Override
                        public void onOkClick() {
                            autoStartEnabled = true;
                            CommonUtils.saveBooleanPreference(getApplicationContext(),
                                    "boot_completed_start_vpn", true);
                            autoStartImage.setImageResource(R.drawable.auto_start_on);
                        }
                    });
                    alertDialog.show();
                }
                break;
            case R.id.id_mine_protocol_button:
                // The agreement URL comes from ServicePath and opens in WebActivity under the
                // settings_user_treaty title.
                String url = ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEmum.UserAgreement);
                WebActivity.launch(this, getString(R.string.settings_user_treaty), url);
                break;
            default:
                break;
        }
        // The click is reported to analytics after any branch, including ids the switch doesn't
        // handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The phone flag decides both orientation and layout, so both layouts must define every id
        // that initViews looks up.
        if (InvpnApplication.isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//加上这个使竖屏
            setContentView(R.layout.activity_user_info);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//加上这个使横屏
            setContentView(R.layout.activity_user_info_h);
        }


        initViews();
        bindListeners();
    }

    /**
     * Focused buttons scale up and unfocused ones scale back down, which marks the D-pad selection
     * on screen.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
        } else {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
        }
    }

    /**
     * Cached values are drawn immediately so the screen is filled at once; a successful refresh
     * then redraws via message 1. The check reads the id from UserCache, while refreshUserInfo
     * reads the "login_user_id" preference.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        if (UserCache.getInstance().getUserId(getApplicationContext()) > 0) {
            requestUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
