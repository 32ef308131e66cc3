/*
 * Runs the sign-in screen with three tabs: QR-code login (shown only when InvpnApplication.isPhone
 * is false), email/password login, and register. The tabs swap layouts and D-pad focus routes when
 * they are clicked or focused. Submit checks the email and a password of 6–50 characters, can
 * first stop the V2ray service, then calls doLogin or doRegister; replies come back through
 * main-thread Handlers. The QR path fetches a Base64 image on a pool thread, then a Timer polls
 * every 5 seconds with the returned tag until the server confirms or the expiry passes. currentTab
 * is the shared state that clicks, focus changes and submit all read, and every successful path
 * ends with RESULT_OK and finish().
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.javaBean.Bound;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.ui.WebActivity;
import cc.speedin.tv.major2.ui.casual.LoginManager;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.ClearEditText;
import cc.speedin.tv.major2.view.InVpnDialog;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.evtatix.inesdk.util.V2rayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 登录界面
 * */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Tab ids stored in currentTab. Its default of 0 means the activity starts in QR mode until a
     * tab-state update changes it, even on phones, where the QR tab is hidden.
     */
    private static final int TAB_QR_CODE = 0;
    private static final int TAB_LOGIN = 1;
    private static final int TAB_REGISTER = 2;
    /**
     * Written by onClick and by each update*TabState call that selects its tab. Submit, focus
     * routing and the refresh button read it to choose their behaviour.
     */
    private int currentTab = 0;
    /**
     * Set only when a QR bitmap decodes on the loader thread, then sent as "tag" by
     * pollLoginResult. While it is empty, polling sends no request.
     */
    private String qrCodeTag = "";
    /**
     * Compared with milliseconds elapsed since polling started, so the server's expiry is treated
     * as a duration in milliseconds.
     */
    private long qrCodeExpire = 0;
    private TextView qrCodeLoginTab, loginTab, registerTab;
    private TextView emailUnderline, passwordUnderline;
    private ClearEditText emailInput, passwordInput;
    private TextView submitButton, invalidNotifyText;
    /**
     * Captured and trimmed on submit, then reused by onLoginSuccess, bindEmail and
     * bindEmailHandler. On the QR path they stay unset unless the user typed and submitted
     * earlier.
     */
    private String account, password;
    private LinearLayout loginAndRegisterLayout, scanQrCodeLoginLayout;
    private ImageView qrCodeImage, refreshIcon;
    private RelativeLayout qrCodeInvalidLayout;
    private LinearLayout qrCodeLayout;
    private LinearLayout qrCodeRefreshButton;
    private ImageView scanNotifyImage;
    private ProgressBar refreshProgressBar;
    private LinearLayout protocolLayout;
    private TextView privacyProtocolText, serviceProtocolText;
    /**
     * Created lazily by startQrPolling. It is cancelled and set back to null on QR success, on
     * expiry and in onDestroy.
     */
    private Timer refreshTimer = null;
    /**
     * Shared modal progress indicator. Every request path shows it and every result handler
     * cancels it.
     */
    private AppMessage progressDialog;

    /**
     * Picks the phone or large-screen layout, reads the optional deep-link extra, builds the
     * views, then starts the first QR fetch unless the register tab was chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.activity_login_h);
        }

        // An extra "MessageInfo" equal to the signup deep link, in any letter case, opens the
        // screen directly on the register tab. A null or other value leaves the default tab.
        String targetUrl = getIntent().getStringExtra("MessageInfo");
        AppLogger.logDebug(TAG, "===================== " + targetUrl + " ======================");
        if (!TextUtils.isEmpty(targetUrl) && targetUrl.equalsIgnoreCase("speedin://signup")) {
            currentTab = TAB_REGISTER;
        }


        // Must exist before refreshQrCode, because loadQrCode(false) calls showProgress on it.
        progressDialog = new AppMessage();
        initViews();
        // On phones this call returns at once, because loadQrCode does nothing when isPhone is
        // set.
        if (currentTab != TAB_REGISTER) {
            refreshQrCode(false);
        }
    }

    /**
     * Cancels the polling timer before teardown so no further poll tasks are scheduled for a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    private LinearLayout authenticateLayout;

    /**
     * Looks up all views, masks the password field and attaches listeners, then selects the
     * starting tab by device type.
     */
    private void initViews() {
        qrCodeLoginTab = findViewById(R.id.id_qr_code_login_tab);
        loginTab = findViewById(R.id.id_login_tab);
        registerTab = findViewById(R.id.id_register_tab);

        scanQrCodeLoginLayout = findViewById(R.id.scan_qr_code_login_layout);

        loginAndRegisterLayout = findViewById(R.id.login_and_register_layout);
        qrCodeImage = findViewById(R.id.qr_code_img);
        qrCodeInvalidLayout = findViewById(R.id.qr_code_img_invalid);
        qrCodeRefreshButton = findViewById(R.id.qr_code_refresh_bt);
        invalidNotifyText = findViewById(R.id.id_invalid_notify);
        refreshProgressBar = findViewById(R.id.id_progress_bar_refresh);
        refreshIcon = findViewById(R.id.id_progress_bar_image);

        authenticateLayout = findViewById(R.id.id_authority_success);
        scanNotifyImage = findViewById(R.id.id_authority_scan_notify_img);


        qrCodeLayout = findViewById(R.id.id_qr_code_layout);
        submitButton = findViewById(R.id.id_btn_login_submit);

        emailInput = findViewById(R.id.id_et_login_email);
        passwordInput = findViewById(R.id.id_et_login_pwd);

        emailUnderline = findViewById(R.id.id_edit_text_line_1);
        passwordUnderline = findViewById(R.id.id_edit_text_line_2);
        protocolLayout = findViewById(R.id.id_protocol_enter);
        privacyProtocolText = findViewById(R.id.id_private_protocol);
        serviceProtocolText = findViewById(R.id.id_service_protocol);

        // Applies the shared password display style to the password field.
        CommonUtils.setPasswordStyle(passwordInput);

        setListeners();

        // Phones hide the QR tab and its layout and default to the login tab. Other devices
        // default to the QR tab. On both, register wins when the deep link asked for it. Each
        // branch passes true for both flags, which draws the selected-tab background without an
        // animation.
        if (InvpnApplication.isPhone) {
            qrCodeLayout.setVisibility(View.GONE);

            qrCodeLoginTab.setVisibility(View.GONE);
            if (currentTab == TAB_REGISTER) {
                AppLogger.logDebug(TAG, "===================== isLoginTab == REGISTER ======================");
                registerTab.requestFocus();
                updateRegisterTabState(registerTab, true, true);
            } else {
                loginTab.requestFocus();
                updateLoginTabState(loginTab, true, true);
            }
        } else {
            qrCodeLayout.setVisibility(View.VISIBLE);
            qrCodeLoginTab.setVisibility(View.VISIBLE);
            if (currentTab == TAB_REGISTER) {
                registerTab.requestFocus();
                updateRegisterTabState(registerTab, true, true);
            } else {
                qrCodeLoginTab.requestFocus();
                updateQrTabState(qrCodeLoginTab, true, true);
            }
        }
    }

    /**
     * The activity is the single click and focus listener for every tab, input, button and
     * protocol link; onClick and onFocusChange dispatch on the view id.
     */
    private void setListeners() {
        qrCodeLoginTab.setOnClickListener(this);
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        privacyProtocolText.setOnClickListener(this);
        serviceProtocolText.setOnClickListener(this);
        qrCodeRefreshButton.setOnClickListener(this);

        qrCodeLoginTab.setOnFocusChangeListener(this);
        loginTab.setOnFocusChangeListener(this);
        registerTab.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        privacyProtocolText.setOnFocusChangeListener(this);
        serviceProtocolText.setOnFocusChangeListener(this);
        qrCodeRefreshButton.setOnFocusChangeListener(this);
    }

    /**
     * Handles tab clicks, submit, protocol links and QR refresh, then reports every click to
     * SensorsData, including ids that match no case.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_qr_code_login_tab:
                // Each tab case sets currentTab and moves focus. It deselects the other two tabs,
                // which only resets their backgrounds because focus=true skips the shrink
                // animation, and selects its own tab last so its layout visibility wins.
                currentTab = TAB_QR_CODE;
                qrCodeLoginTab.requestFocus();
                updateRegisterTabState(v, false, true);
                updateLoginTabState(v, false, true);
                updateQrTabState(v, true, true);
                AppLogger.logDebug(TAG, "二维码登录被点击");
                break;
            case R.id.id_login_tab:
                currentTab = TAB_LOGIN;
                loginTab.requestFocus();
                updateQrTabState(v, false, true);
                updateRegisterTabState(v, false, true);
                updateLoginTabState(v, true, true);
                AppLogger.logDebug(TAG, "登录被点击");
                break;
            case R.id.id_register_tab:
                currentTab = TAB_REGISTER;
                registerTab.requestFocus();
                updateQrTabState(v, false, true);
                updateLoginTabState(v, false, true);
                updateRegisterTabState(v, true, true);
                AppLogger.logDebug(TAG, "注册被点击");
                break;
            case R.id.id_btn_login_submit:
                account = emailInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (!TextUtils.isEmpty(account) && CommonUtils.isValidEmail(account)) {
                    if (!TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 50) {
                        // When InvpnApplication.isEnabled is set, a confirm dialog appears first.
                        // Only on confirm is the V2ray service stopped and the request sent;
                        // cancel has no listener, so it does nothing.
                        if (InvpnApplication.isEnabled) {
                            final String content = getString(R.string.account_logout_prompt_1);
                            AnalyticsUtils.showAlert(content);
                            CommonDlg dlg = new CommonDlg(this);
                            dlg.setTitleText(content)
                                    .setConfirmText(getString(R.string.confirm_1))
                                    .setCancelText(getString(R.string.cancel_1))
                                    .setCancelClickListener(null)
                                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                                        @Override
                                        public void onSure(String edit) {
                                            V2rayUtils.INSTANCE.stopVService(getApplicationContext(), true);
                                            if (currentTab == TAB_LOGIN) {
                                                doLogin();
                                            } else if (currentTab == TAB_REGISTER) {
                                                doRegister();
                                            }
                                        }
                                    });
                            dlg.show();
                        } else {
                            // TAB_QR_CODE matches neither branch, so submit sends nothing in QR
                            // mode.
                            if (currentTab == TAB_LOGIN) {
                                doLogin();
                            } else if (currentTab == TAB_REGISTER) {
                                doRegister();
                            }
                        }
                    } else {
                        ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.user_login_password_prompt));
                        passwordInput.requestFocus();
                    }

                } else {
                    ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.user_login_email_prompt));
                    emailInput.requestFocus();
                }

                break;
            case R.id.id_private_protocol:
                // Both links open bundled asset HTML pages in WebActivity with a fixed title.
                WebActivity.launch(this, "隐私政策", "file:///android_asset/privacy_policy_phone.html");
                break;
            case R.id.id_service_protocol:
                WebActivity.launch(this, "服务协议", "file:///android_asset/service_agreement_phone.html");
                break;
            case R.id.qr_code_refresh_bt:
                // true means the inline spinner replaces the refresh icon instead of the modal
                // progress dialog.
                refreshQrCode(true);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Gaining focus highlights the view and sets its D-pad neighbours. The routes are set at focus
     * time because their targets differ between the login and register tabs. Losing focus restores
     * the normal drawables.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.id_qr_code_login_tab:
                    AppLogger.logDebug(TAG, "二维码登录获得焦点");
                    // Passes hasFocus as the "selected" flag and false as focus, so just moving
                    // focus onto a tab selects it. That switches the layout and currentTab, and
                    // draws the highlighted background with the grow animation.
                    updateQrTabState(v, hasFocus, false);
                    break;
                case R.id.id_login_tab:
                    AppLogger.logDebug(TAG, "密码登录获得焦点");
                    updateLoginTabState(v, hasFocus, false);
                    break;
                case R.id.id_register_tab:
                    AppLogger.logDebug(TAG, "注册获得焦点");
                    updateRegisterTabState(v, hasFocus, false);
                    break;
                case R.id.id_btn_login_submit:
                    submitButton.setBackground(getResources().getDrawable(R.drawable.account_logout_button_focus));
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
                    submitButton.setNextFocusUpId(R.id.id_et_login_pwd);
                    // In register mode, down leads to the privacy link. In login mode, down is
                    // left unset because the protocol links are hidden and unfocusable there.
                    if (currentTab == TAB_LOGIN) {
                        submitButton.setNextFocusLeftId(R.id.id_login_tab);
                    } else if (currentTab == TAB_REGISTER) {
                        submitButton.setNextFocusLeftId(R.id.id_register_tab);
                        submitButton.setNextFocusDownId(R.id.id_private_protocol);
                    }
                    break;
                case R.id.id_et_login_email:
                    AppLogger.logDebug(TAG, "邮箱获得焦点");
                    // While the email field has focus, the active tab keeps its selected
                    // background so the current mode stays visible.
                    emailUnderline.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                    emailInput.setNextFocusDownId(R.id.id_et_login_pwd);
                    if (currentTab == TAB_LOGIN) {
                        loginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));
                        emailInput.setNextFocusLeftId(R.id.id_login_tab);
                        emailInput.setNextFocusUpId(R.id.id_login_tab);
                        emailInput.setNextFocusRightId(R.id.id_et_login_pwd);
                    } else if (currentTab == TAB_REGISTER) {
                        registerTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));
                        emailInput.setNextFocusLeftId(R.id.id_register_tab);
                        emailInput.setNextFocusUpId(R.id.id_register_tab);
                        emailInput.setNextFocusRightId(R.id.id_et_login_pwd);
                    }
                    break;
                case R.id.id_et_login_pwd:
                    passwordUnderline.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                    passwordInput.setNextFocusDownId(R.id.id_btn_login_submit);
                    passwordInput.setNextFocusUpId(R.id.id_et_login_email);
                    if (currentTab == TAB_LOGIN) {
                        passwordInput.setNextFocusLeftId(R.id.id_login_tab);
                    } else if (currentTab == TAB_REGISTER) {
                        passwordInput.setNextFocusLeftId(R.id.id_register_tab);
                    }
                    break;
                case R.id.qr_code_refresh_bt:
                    AppLogger.logDebug(TAG, "刷新按钮获得焦点");
                    // The refresh button is restyled only in QR mode.
                    if (currentTab == TAB_QR_CODE) {
                        AppLogger.logDebug(TAG, "刷新按钮获得焦点   --- ");
                        qrCodeLoginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));

                        qrCodeRefreshButton.setBackground(getResources().getDrawable(R.drawable.qr_code_refresh_button_focus));
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
                    }
                    break;
                case R.id.id_private_protocol:
                    // Protocol links show a solid colour background while focused and go back to
                    // transparent when focus leaves.
                    privacyProtocolText.setBackground(getResources().getDrawable(R.color.cl009756));
                    privacyProtocolText.setNextFocusUpId(R.id.id_btn_login_submit);
                    privacyProtocolText.setNextFocusRightId(R.id.id_service_protocol);
                    if (currentTab == TAB_LOGIN) {
                        privacyProtocolText.setNextFocusLeftId(R.id.id_login_tab);
                    } else if (currentTab == TAB_REGISTER) {
                        privacyProtocolText.setNextFocusLeftId(R.id.id_register_tab);
                    }
                    break;
                case R.id.id_service_protocol:
                    serviceProtocolText.setBackground(getResources().getDrawable(R.color.cl009756));
                    serviceProtocolText.setNextFocusUpId(R.id.id_btn_login_submit);
                    serviceProtocolText.setNextFocusLeftId(R.id.id_private_protocol);
                    break;
            }
        } else {
            // A tab losing focus calls its update with false, false. That only resets the
            // background and plays the shrink animation; currentTab and layout visibility stay as
            // they were.
            switch (v.getId()) {
                case R.id.id_qr_code_login_tab:
                    updateQrTabState(v, hasFocus, false);
                    break;
                case R.id.id_login_tab:
                    updateLoginTabState(v, hasFocus, false);
                    break;
                case R.id.id_register_tab:
                    updateRegisterTabState(v, hasFocus, false);
                    break;
                case R.id.id_btn_login_submit:
                    submitButton.setBackground(getResources().getDrawable(R.drawable.account_logout_button));
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
                    break;
                case R.id.id_et_login_email:
                    emailUnderline.setBackground(getResources().getDrawable(R.drawable.main_item_normal));
                    break;
                case R.id.id_et_login_pwd:
                    passwordUnderline.setBackground(getResources().getDrawable(R.drawable.main_item_normal));
                    break;
                case R.id.qr_code_refresh_bt:
                    AppLogger.logDebug(TAG, "刷新按钮失去焦点");
                    if (currentTab == TAB_QR_CODE) {
                        qrCodeRefreshButton.setBackground(getResources().getDrawable(R.drawable.qr_code_refresh_button));
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
                    }
                    break;
                case R.id.id_private_protocol:
                    privacyProtocolText.setBackground(getResources().getDrawable(R.color.transparent));
                    break;
                case R.id.id_service_protocol:
                    serviceProtocolText.setBackground(getResources().getDrawable(R.color.transparent));
                    break;
            }
        }

    }

    /**
     * Disables submit and shows progress before the request, so repeated presses can't start a
     * second login. loginHandler re-enables submit for every result.
     */
    private void doLogin() {
        submitButton.setClickable(false);
        progressDialog.showProgress(this, getString(R.string.common_loading));
        new BackendService().login(this, account, password, loginHandler);
    }

    /**
     * Receives the login result on the main thread. 1 finishes with RESULT_OK. 119 also logs in
     * but keeps the screen open for a gift dialog whose text is msg.obj. -1 shows the server
     * message or a generic one, 256 shows a network toast, and any other code shows a bad-server
     * toast built from msg.obj.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) progressDialog.cancelProgress();
            submitButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    onLoginSuccess(false);
                    break;
                case 119:
                    onLoginSuccess(true);
                    AnalyticsUtils.showStringResAlert(R.string.user_login_new_praise);
                    InVpnDialog dialog = new InVpnDialog(LoginActivity.this);
                    dialog.setTitleText(getString(R.string.user_login_new_praise))
                            .setDialogImage(R.drawable.pic_user_gift)
                            .setContentText(String.valueOf(msg.obj))
                            .setSureBtnText(getString(R.string.common_user_to_phone))
                            .setCancelBtnText(getString(R.string.common_later))
                            .setBtnClickListener(new InVpnDialog.onBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    // Choosing "later" ends the flow with RESULT_OK, just like a
                                    // plain login.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onSure() {
                                    // Binding a phone is started with request code 0;
                                    // onActivityResult closes this screen only if that activity
                                    // returns RESULT_OK.
                                    dialog.dismiss();
                                    // 去绑定手机，结果在 onActivityResult(0) 里结束本页
                                    startActivityForResult(new Intent(LoginActivity.this, BindPhoneActivity.class), 0);
                                }
                            });
                    // The dialog is shown only while the activity is still alive, because the
                    // reply can arrive after the user has left.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                        dialog.findViewById(R.id.praise_dialog_ok_btn).requestFocus();
                    }
                    break;
                case -1:
                    // A null or empty server message falls back to the generic bad-server text.
                    String msgInfo = (String) msg.obj;
                    if (!TextUtils.isEmpty(msgInfo)) {
                        ToastUtil.showShortToastText(LoginActivity.this, msgInfo);
                    } else {
                        ToastUtil.showShortToastText(LoginActivity.this, getString(R.string.common_bad_server));
                    }
                    break;
                case 256:
                    ToastUtil.showShortToastText(LoginActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    CommonUtils.showBadServerToast(LoginActivity.this, String.valueOf(msg.obj));
                    break;
            }
            return true;
        }
    });

    /**
     * Shared end of every login. It sets login state 2 and saves the account and password only
     * when both are non-empty, so QR logins with no typed input save nothing. It clears the cached
     * lines and starts refresh, module-control, payment-key and analytics calls. keepOpen=true,
     * used for status 119, skips the toast and finish.
     */
    private void onLoginSuccess(boolean keepOpen) {
        UserCache.getInstance().setLoginState(getApplicationContext(), 2);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            CommonUtils.saveStringPreference(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", account);
            UserCache.getInstance().setPassword(getApplicationContext(), password);
        }

        // 清空所有缓存线路
        VpnLineManager.getInstance().getLines("fragmentA").clear();
        VpnLineManager.getInstance().getGroups("fragmentA").clear();
        // 清空所有缓存的线路
        CommonUtils.saveStringPreference(getApplicationContext(), "managered_line_china", "");

        // Runs after the caches above are cleared, so the async refresh starts from empty line
        // lists.
        VpnLineManager.getInstance().refreshLinesAsync(getApplicationContext());

        // 获取模块开关
        new BackendService().requestModuleControl(getApplicationContext());
        // Fetches the payment public key with no callback.
        PayHelper.fetchGooglePublicKey(getApplicationContext(), null);

        AnalyticsUtils.loginAndSetProfile(this);
        if (!keepOpen) {
            ToastUtil.showLongToastText(LoginActivity.this, getString(R.string.user_login_success));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * isQrCodeLoginTab selects or deselects the tab. focus=true (click or initial selection) draws
     * the selected drawable with no animation. focus=false (a focus change) draws main_item_focus,
     * grows the view and routes right to the refresh button. Only selecting changes currentTab and
     * shows the QR layout. Deselecting resets the drawable and shrinks the view only when focus is
     * false.
     */
    private void updateQrTabState(View view, boolean isQrCodeLoginTab, boolean focus) {
        if (isQrCodeLoginTab) {
            if (focus) {
                qrCodeLoginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));
            } else {
                qrCodeLoginTab.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
                qrCodeLoginTab.setNextFocusRightId(R.id.qr_code_refresh_bt);
            }
            currentTab = TAB_QR_CODE;
            scanQrCodeLoginLayout.setVisibility(View.VISIBLE);
            loginAndRegisterLayout.setVisibility(View.GONE);
        } else {
            if (!focus) {
                qrCodeLoginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
            } else {
                qrCodeLoginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
            }
        }
    }

    /**
     * Selecting prefills both fields, but only when a saved account and a saved password both
     * exist. It also hides the protocol links and makes them unfocusable so D-pad navigation skips
     * them, and labels submit as login.
     */
    private void updateLoginTabState(View view, boolean isLoginTab, boolean focus) {
        if (isLoginTab) {
            String savedAccount = CommonUtils.getStringPreference(this.getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
            String savedPassword = UserCache.getInstance().getPassword(this.getApplicationContext());
            if (!TextUtils.isEmpty(savedAccount) && !TextUtils.isEmpty(savedPassword)) {
                passwordInput.setText(savedPassword);
                emailInput.setText(savedAccount);
            }
            if (focus) {
                loginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));
            } else {
                loginTab.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
            }
            currentTab = TAB_LOGIN;
            scanQrCodeLoginLayout.setVisibility(View.GONE);
            loginAndRegisterLayout.setVisibility(View.VISIBLE);
            submitButton.setText(getResources().getString(R.string.mine_login_str_2));
            protocolLayout.setVisibility(View.GONE);
            privacyProtocolText.setFocusable(false);
            serviceProtocolText.setFocusable(false);
            loginTab.setNextFocusDownId(R.id.id_register_tab);
            loginTab.setNextFocusRightId(R.id.id_et_login_email);
        } else {
            if (!focus) {
                loginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
            } else {
                loginTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
            }
        }
    }

    /**
     * Selecting always empties both fields, so switching from login to register removes any
     * prefilled credentials. It shows the protocol links, makes them focusable and relabels submit
     * for register-and-login.
     */
    private void updateRegisterTabState(View view, boolean isRegisterTab, boolean focus) {
        if (isRegisterTab) {
            passwordInput.setText("");
            emailInput.setText("");
            if (focus) {
                registerTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left_focus));
            } else {
                registerTab.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
            }
            currentTab = TAB_REGISTER;
            scanQrCodeLoginLayout.setVisibility(View.GONE);
            loginAndRegisterLayout.setVisibility(View.VISIBLE);
            submitButton.setText(getResources().getString(R.string.user_login_register_and_login));
            protocolLayout.setVisibility(View.VISIBLE);
            privacyProtocolText.setFocusable(true);
            serviceProtocolText.setFocusable(true);
            registerTab.setNextFocusUpId(R.id.id_login_tab);
            registerTab.setNextFocusRightId(R.id.id_et_login_email);
            registerTab.setNextFocusDownId(R.id.id_et_login_email);
        } else {
            if (!focus) {
                registerTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
            } else {
                registerTab.setBackground(getResources().getDrawable(R.drawable.login_page_button_left));
            }
        }
    }

    /**
     * Handles the bindEmail result on the main thread. Status 1 stores login state 2, the user
     * name, the password and both account preferences, then finishes with RESULT_OK. 4097 is the
     * code bindEmail posts when no response came back. Any other status shows the server message.
     */
    private Handler bindEmailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) progressDialog.cancelProgress();
            submitButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    // 绑定成功
                    UserCache.getInstance().setLoginState(getApplicationContext(), 2);
                    UserCache.getInstance().setUserName(getApplicationContext(), account);
                    UserCache.getInstance().setPassword(getApplicationContext(), password);
                    CommonUtils.saveStringPreference(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", account);
                    CommonUtils.saveStringPreference(getApplicationContext(), "key_user_email", account);
                    AnalyticsUtils.loginAndSetProfile(getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4097:
                    // 绑定失败
                    ToastUtil.showShortToastRes(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    CommonUtils.showBadServerToast(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Disables submit and shows progress, creating the dialog again if it is null. It then either
     * binds the email at once or first runs LoginManager's login.
     */
    private void doRegister() {
        submitButton.setClickable(false);
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, getString(R.string.common_loading));
        // 登录状态为 1 时直接绑定邮箱，否则先登录再绑定
        if (1 == UserCache.getInstance().getLoginState(getApplicationContext())) {
            bindEmail();
        } else {
            // Codes 1 and 119 both go on to bindEmail. The progress is dismissed and submit is
            // re-enabled here, before bindEmail's own request starts.
            LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                @Override
                public void onResult(int code, String msg) {
                    AppLogger.logDebug(TAG, "用户登录返回数据 " + code);
                    progressDialog.cancelProgress();
                    submitButton.setClickable(true);
                    if (code == 1 || code == 119) {
                        bindEmail();
                    } else {
                        ToastUtil.showShortToastText(getApplicationContext(), msg);
                    }
                }
            });
        }
    }

    /**
     * Runs on a pool thread. It sends the typed email as newAccount, a fixed guest password as the
     * current password and the typed password as newPassword, along with the cached token and
     * userId. The server status and message are posted to bindEmailHandler; a null response
     * becomes 4097.
     */
    private void bindEmail() {
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(16);
                String guestPassword = "111111";
                params.put("newAccount", account);
                params.put("password", guestPassword);
                params.put("newPassword", password);
                params.put("token", UserCache.getInstance().getToken(getApplicationContext()));
                params.put("userId", UserCache.getInstance().getUserId(getApplicationContext()));
                BackendService bs = new BackendService();
                ServiceData data = bs.requestService(getApplicationContext(), ServicePath.UrlTypeEnum.BindEmail, params);
                Message msg = bindEmailHandler.obtainMessage();
                if (data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                } else {
                    msg.what = 4097;
                }
                bindEmailHandler.sendMessage(msg);
            }
        });
    }

    /**
     * onlyProgress is true for the refresh button (inline spinner, button made unclickable) and
     * false at startup (modal progress dialog).
     */
    private void refreshQrCode(boolean onlyProgress) {
        loadQrCode(onlyProgress);
    }

    private void loadQrCode(boolean onlyProgress) {
        // Does nothing on phones, so no progress is shown and no handler message is posted.
        if (!InvpnApplication.isPhone) {
            if (onlyProgress) {
                qrCodeRefreshButton.setClickable(false);
                refreshIcon.setVisibility(View.GONE);
                refreshProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressDialog.showProgress(this,
                        getResources().getString(R.string.common_loading));
            }
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BackendService backendService = new BackendService();
                    Map<String, Object> param = new HashMap<>();
                    // "source" is a download-page template holding a ${tag} placeholder; "data" is
                    // the common auth parameters as JSON.
                    param.put("source", "https://www.download-portal.example/download.html?tag=${tag}");
                    param.put("data", JsonUtils.mapToJsonLogged(AuthUtils.buildCommonParams(getApplicationContext())));
                    ServiceData serviceData = backendService.requestService(getApplicationContext()
                            , ServicePath.UrlTypeEnum.qrCodeImg, param);
                    AppLogger.logDebug(TAG, "=============1===========");
                    Message message = qrCodeHandler.obtainMessage();
                    // Every failed step posts what=0: no fields, an image string of 10 characters
                    // or fewer, null bytes, or bytes that don't decode. The tag and expiry are
                    // replaced only when the bitmap decodes, so a failed load keeps the previous
                    // ones.
                    if (serviceData != null && serviceData.getFields() != null) {
                        String base64Image = serviceData.getFields().getQrcode();
                        AppLogger.logDebug(TAG, "=============2===========");
                        if (base64Image != null && base64Image.length() > 10) {
                            AppLogger.logDebug(TAG, "=============3===========");
                            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
                            if (bytes != null) {
                                AppLogger.logDebug(TAG, "=============4===========");
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null) {
                                    qrCodeTag = serviceData.getFields().getTag();
                                    qrCodeExpire = serviceData.getFields().getExpire();
                                    AppLogger.logDebug(TAG, "=============5===========");
                                    message.what = 1;
                                    message.obj = bitmap;
                                } else {
                                    message.what = 0;
                                }
                            } else {
                                message.what = 0;
                            }
                        } else {
                            message.what = 0;
                        }
                    } else {
                        message.what = 0;
                    }
                    qrCodeHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Drives the QR panel on the main thread. 0 means loading failed, 1 shows the image and starts
     * polling, 2 means the scan login was confirmed, and -1 means the code expired. Returning
     * false lets the Handler's own handleMessage run too, and for a plain Handler that does
     * nothing.
     */
    private Handler qrCodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bitmap bitmap;
            switch (msg.what) {
                case 0:
                    // Restores the refresh icon, shows the failure text and focuses the re-enabled
                    // refresh button, so one press retries.
                    progressDialog.cancelProgress();
                    refreshIcon.setVisibility(View.VISIBLE);
                    refreshProgressBar.setVisibility(View.GONE);
                    invalidNotifyText.setText(getResources().getString(R.string.mine_qr_code_fail));
                    qrCodeInvalidLayout.setVisibility(View.VISIBLE);
                    qrCodeRefreshButton.setClickable(true);
                    qrCodeRefreshButton.requestFocus();
                    break;
                case 1:
                    // Polling begins as soon as the image arrives. startQrPolling reuses the timer
                    // if one already exists.
                    startQrPolling();
                    progressDialog.cancelProgress();
                    bitmap = (Bitmap) msg.obj;
                    qrCodeImage.setImageBitmap(bitmap);
                    qrCodeInvalidLayout.setVisibility(View.GONE);
                    qrCodeLoginTab.requestFocus();
                    break;
                case 2:
                    // Stops the timer first so no more poll tasks are scheduled after success.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }

                    // 使用二维码登录后，直接断开线路
                    if (InvpnApplication.isEnabled) {
                        ToastUtil.showLongToastText(getApplicationContext(), getString(R.string.user_login_disconnect));
                        V2rayUtils.INSTANCE.stopVService(getApplicationContext(), true);
                    }
                    // Swaps the QR panel and scan hint for the authorized view. fetchBoundEmail
                    // and the group refresh run in the background, while onLoginSuccess(false)
                    // finishes the activity right away.
                    qrCodeLayout.setVisibility(View.GONE);
                    scanNotifyImage.setVisibility(View.GONE);
                    authenticateLayout.setVisibility(View.VISIBLE);
                    fetchBoundEmail();
                    BackendService.refreshUserGroup(getApplicationContext(), null);
                    onLoginSuccess(false);
                    break;
                case -1:
                    // Expiry stops the timer and shows the invalid text over the image. The
                    // refresh button then loads a new code and restarts polling.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    refreshIcon.setVisibility(View.VISIBLE);
                    refreshProgressBar.setVisibility(View.GONE);
                    invalidNotifyText.setText(getResources().getString(R.string.mine_qr_code_invalid));
                    qrCodeInvalidLayout.setVisibility(View.VISIBLE);
                    qrCodeRefreshButton.setClickable(true);
                    qrCodeRefreshButton.requestFocus();
                    break;
            }
            return false;
        }
    });

    /**
     * Schedules a task on the Timer thread with no delay and a 5000 ms period. Each run polls and
     * then checks the elapsed time. For example, with qrCodeExpire at 60000, polls run at 0, 5, 10
     * … s, and the first run past 60000 ms polls once more and then posts -1.
     */
    private void startQrPolling() {
        final long startTime = System.currentTimeMillis();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollLoginResult();
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime > qrCodeExpire) {
                    qrCodeHandler.sendEmptyMessage(-1);
                }
            }
        }, 0, 5000);
    }

    /**
     * Each call starts a separate pool task while a tag exists. Status 1 or 119 counts as
     * confirmed: it saves the user info, refreshes authority for VIP users, logs a positive user
     * id into SensorsData and posts 2. Any other reply is ignored until the next tick.
     */
    private void pollLoginResult() {
        if (qrCodeTag != null && qrCodeTag.length() > 0) {
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BackendService backendService = new BackendService();
                    Map<String, Object> param = new HashMap<>();
                    param.put("tag", qrCodeTag);
                    ServiceData serviceData =
                            backendService.requestService(getApplicationContext()
                                    , ServicePath.UrlTypeEnum.userIdLoginResult, param);
                    if (serviceData != null && (serviceData.getStatus() == 1 || serviceData.getStatus() == 119)) {
                        // 保存个人信息
                        AuthUtils.saveUserInfo(getApplicationContext(), serviceData.getFields(), null);
                        // 更新权限
                        if (serviceData.getFields().isVip()) {
                            CommonUtils.refreshAuthority(getApplicationContext());
                        }
                        long userId = UserCache.getInstance().getUserId(getApplicationContext());
                        if (userId > 0) {
                            SensorsDataAPI.sharedInstance(getApplicationContext()).login(String.valueOf(userId));
                        }
                        qrCodeHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    /**
     * Request code 0 is the bind-phone screen opened from the 119 gift dialog. Its RESULT_OK is
     * passed on and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Uses the application instance instead of the activity, because case 2 finishes the activity
     * right after starting this task. The server's bound-account list is read on a pool thread.
     */
    public void fetchBoundEmail() {
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                InvpnApplication application = InvpnApplication.getInstance();
                params.put("userId", UserCache.getInstance().getUserId(application));
                params.put("token", UserCache.getInstance().getToken(application));
                params.put("lang", CommonUtils.getLanguage(application));
                BackendService bs = new BackendService();
                ServiceData data = bs.requestService(application, ServicePath.UrlTypeEnum.BoundList, params);
                if (data != null && data.getStatus() == 1) {
                    if (data.getFields() != null && data.getFields().getBound() != null) {
                        List<Bound> bounds = data.getFields().getBound();
                        if (bounds.size() > 0) {
                            for (Bound b : bounds) {
                                // Only the first bound entry with login type 4 and a non-empty
                                // account is saved as the user's email, and the analytics profile
                                // is then refreshed. Other entries are ignored, and a failed or
                                // empty reply changes nothing.
                                if (b.getLoginType() == 4 && !TextUtils.isEmpty(b.getAccount())) {
                                    CommonUtils.saveStringPreference(application, "key_user_email", b.getAccount());
                                    AnalyticsUtils.loginAndSetProfile(application);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
