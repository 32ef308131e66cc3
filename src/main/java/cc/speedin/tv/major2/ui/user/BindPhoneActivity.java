/*
 * Lets a user bind a phone number through a two-step SMS flow and then records phone login
 * locally. The user picks a country prefix in PhonePrefixActivity, asks for an SMS code, and
 * submits the bind. Once the stored request count is above 3, an image code must be solved first.
 * Each server call runs on CachedThreadPool and reports back through a Message: codeHandler
 * handles the code and image-code steps, bindHandler the bind result, and logoutHandler the
 * logout. When leaving from any bindFromPosition other than 0, a China-IP user above the fixed id
 * threshold is logged out and then logged back in as a guest.
 */
package cc.speedin.tv.major2.ui.user;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.CountryService;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.javaBean.ImageCode;
import cc.speedin.tv.major2.javaBean.ServerData;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.ui.casual.LoginManager;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.ClearEditText;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.umeng.analytics.MobclickAgent;
import com.evtatix.inesdk.util.V2rayUtils;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Intent extra read in onCreate. When it is absent the value is -1; only the value 0 makes
     * both back paths simply leave without the logout check.
     */
    public static String bindFromPositionKey = "bind_from_position";
    /**
     * Request code for PhonePrefixActivity, matched in onActivityResult.
     */
    private final int requestCodePrefix = 456;
    private TextView prefixText;
    private ClearEditText phoneEdit;
    private TextView getVerifyButton;
    private ClearEditText verifyEdit;
    private ImageCodeDialog imageCodeDialog;
    private ImageCode imageCode;
    /**
     * Only created by restoreCountDown after a code was sent; cancelled on a successful bind and
     * in onDestroy.
     */
    private VerifyCountDownTimer countDownTimer;
    private AppMessage loadingDialog;
    private String prefix;
    private String phone;
    private String verifyCode;
    private boolean isChinaIp;
    private int bindFromPosition = -1;
    /**
     * Snapshot of the stored request count, taken on each get-code click; sendVerifyCode saves
     * this value plus one, including when it runs later after an image check.
     */
    private int verifyCodeCount;

    /**
     * what codes: 3 means the image code passed, 2 means a captcha Bitmap arrived, 1 means an SMS
     * was sent. Anything else is shown as a toast of the String in obj. A failed sendVerifyCode
     * leaves what at its default 0 and so lands in the toast branch.
     */
    private final Handler codeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            loadingDialog.cancelProgress();
            if (message.what == 3) {
                //验证通过
                if (imageCodeDialog != null) {
                    imageCodeDialog.dismiss();
                }
                // Uses the prefix and phone saved by onGetVerifyClicked when the image check
                // started.
                sendVerifyCode(prefix, phone);

            } else if (message.what == 2) {
                // 图片验证码获取成功 显示出来
                Bitmap bitmap = (Bitmap) message.obj;
                showImageCodeDialog(bitmap);
            } else if (message.what == 1) {
                // 获取验证码成功
                restoreCountDown();
            } else {
                String s = (String) message.obj;
                ToastUtil.showShortToastText(getApplicationContext(), s);
            }
            return false;
        }
    });

    /**
     * what is the server status from submitBind, where 1 means bound; the toast branch covers
     * other statuses and the 4097 no-response case.
     */
    private Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingDialog.cancelProgress();
            if (message.what == 1) {
                //绑定成功
                if (countDownTimer != null && countDownTimer.isRunning()) {
                    countDownTimer.cancel();
                }

                // Clearing the count-down end time and the request count lets a later visit
                // request codes at once and without an image code.
                CommonUtils.saveLongPreference(getApplicationContext(), "verify_code_count_down_time_p", 0L);
                CommonUtils.saveIntPreference(getApplicationContext(), "get_verify_code_num_of_time", 0);
                //修改登录方式
                UserCache.getInstance().setLoginState(getApplicationContext(), 2);

                // Stores the entered number and the prefix without "+", for example "1" rather
                // than "+1".
                CommonUtils.saveStringPreference(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phone);
                CommonUtils.saveStringPreference(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", prefix);

                setResult(RESULT_OK);
                finish();
            } else {
                String s = (String) message.obj;
                ToastUtil.showShortToastText(getApplicationContext(), s);
            }
            return true;
        }
    });

    /**
     * Runs the same local sign-out steps whatever what code logout posted, so the user is signed
     * out locally even when the server call fails.
     */
    private final Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (loadingDialog != null) {
                loadingDialog.cancelProgress();
            }
            AuthUtils.clearUserData(getApplicationContext());

            UserCache.getInstance().setLoginState(getApplicationContext(), 0);

            //友盟标识用户退出登录
            MobclickAgent.onProfileSignOff();

            // The V2Ray service is stopped only if the selected line has mode 1 and that service
            // reports it is open.
            VpnLine line = VpnLineManager.getSelectedLine(getApplicationContext());
            if (line != null) {
                if (line.getMode() == 1) {
                    V2rayUtils v2rayUtils = V2rayUtils.INSTANCE;
                    if (v2rayUtils.isOpenVPN(getApplicationContext())) {
                        v2rayUtils.stopVService(getApplicationContext(), true);
                    }
                }
            }

            int loginType = UserCache.getInstance().getLoginState(getApplicationContext());
            // The activity is finished only inside the guest login callback, so if the state read
            // here is neither 0 nor 1, the screen stays open.
            if (loginType == 0 || 1 == loginType) {
                LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        AppLogger.logDebug(TAG, "游客登录返回数据 " + code);
                        if (loadingDialog != null) {
                            loadingDialog.cancelProgress();
                        }
                        finish();
                    }
                });
            }
            return true;
        }
    });

    private void submitBind() {
        loadingDialog.showProgress(BindPhoneActivity.this);
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CountryService service = new CountryService();
                // The number goes out as prefix, '-', phone: prefix "1" and phone "5550100" give
                // "1-5550100". The prefix is also sent on its own.
                ServerData<Object> serverData = service.bindPhone(getApplicationContext(), prefix + '-' + phone, 10, verifyCode, prefix);
                // User info is refreshed on the worker thread before the result is posted, so it
                // is done by the time bindHandler sees status 1.
                if (serverData != null && serverData.getStatus() == 1) {
                    service.refreshUserInfo(getApplicationContext());
                }
                Message message = bindHandler.obtainMessage();
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    // When the server sends no message, a generic bad-server text is used;
                    // bindHandler only shows it when the status is not 1.
                    message.obj = TextUtils.isEmpty(serverData.getMsg()) ? getString(R.string.common_bad_server) : serverData.getMsg();
                } else {
                    message.what = 4097;
                    message.obj = getString(R.string.common_bad_net);
                }
                bindHandler.sendMessage(message);

            }
        });
    }

    private void onBindClicked() {
        // The prefix view shows a leading "+", set in onActivityResult; it is stripped only after
        // every field check passes.
        prefix = prefixText.getText().toString();
        if (TextUtils.isEmpty(prefix)) {
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        }
        // Checks run in order (prefix, phone, code), and the first empty one shows a toast and
        // moves focus where it applies, so at most one message appears per click.
        if (phoneEdit.getText() == null) {
            phoneEdit.requestFocus();
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }

        if (verifyEdit.getText() == null) {
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_verify_note);
            verifyEdit.requestFocus();
            return;
        }
        verifyCode = verifyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_verify_note);
            verifyEdit.requestFocus();
            return;
        }

        // "+1" becomes "1", the form submitBind and the saved preference expect.
        prefix = prefix.replace("+", "");
        submitBind();
    }

    private void onGetVerifyClicked() {
        prefix = prefixText.getText().toString();
        if (TextUtils.isEmpty(prefix)) {
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        }
        if (phoneEdit.getText() == null) {
            phoneEdit.requestFocus();
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }
        prefix = prefix.replace("+", "");
        //判断 是否需要图片验证
        verifyCodeCount = CommonUtils.getIntPreference(getApplicationContext(), "get_verify_code_num_of_time", 0);
        if (verifyCodeCount > 3) {
            //需要图片验证
            requestImageCode();
        } else {
            //直接请求验证码
            sendVerifyCode(prefix, phone);
        }
    }

    private void logout() {
        // Created here if missing; onCreate normally sets it already.
        if (loadingDialog == null) {
            loadingDialog = new AppMessage();
        }
        loadingDialog.showProgress(this, getString(R.string.common_logout));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CountryService service = new CountryService();
                ServerData<Object> serverData = service.logout(getApplicationContext());
                Message message = logoutHandler.obtainMessage();
                if (serverData != null) {
                    // Status 1 and -5 are passed through as what; every other result becomes -1
                    // with a message. logoutHandler does not look at either.
                    if (serverData.getStatus() == 1 || serverData.getStatus() == -5) {
                        message.what = serverData.getStatus();
                    } else {
                        message.obj = getString(R.string.common_bad_server);
                        message.what = -1;
                    }
                } else {
                    message.obj = getString(R.string.common_bad_net);
                    message.what = -1;
                }
                logoutHandler.sendMessage(message);

            }
        });
    }

    private void showImageCodeDialog(Bitmap bitmap) {
        // One dialog is reused across refreshes, so a new captcha replaces the image in the open
        // dialog instead of stacking dialogs.
        if (imageCodeDialog == null) {
            AppLogger.logDebug(TAG, " 创建图片验证码弹窗 ");
            imageCodeDialog = new ImageCodeDialog(this);
        } else {
            AppLogger.logDebug(TAG, "已经 创建图片验证码弹窗 ");
        }
        imageCodeDialog.setImage(bitmap);
        // The listener is set again on each call; refresh fetches a new captcha and submit checks
        // the entered text against the stored imageCode key.
        imageCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
            @Override
            public void onRefresh() {
                requestImageCode();
            }

            @Override
            public void onSubmit(String imageCodeS) {
                verifyImageCode(imageCodeS);
            }

            @Override
            public void close() {

            }
        });
        // show is skipped when the dialog is already open, for example after a refresh.
        if (!imageCodeDialog.isShowing()) {
            imageCodeDialog.show();
        }
    }


    private void restoreCountDown() {
        // The end time is saved as send time plus 60000 ms. A missing value (0) gives remaining 0,
        // so no timer is made.
        long endTime = CommonUtils.getLongPreference(getApplicationContext(), "verify_code_count_down_time_p", 0L);
        long remaining = 0;
        if (endTime != 0) {
            long now = System.currentTimeMillis();
            remaining = endTime - now;
        }
        // Example: the handler runs 500 ms after the send, so remaining = 60000 - 500 = 59500 >
        // 1000 and a timer for the rest of the window is built on the get-code button; 1000 ms or
        // less left is treated as over.
        if (remaining > 1000) {
            // 倒计时尚未结束
            countDownTimer = new VerifyCountDownTimer(getApplicationContext(), getVerifyButton, getString(R.string.common_retry), remaining);
        }
    }

    private void verifyImageCode(final String imageCodeString) {
        loadingDialog.showProgress(BindPhoneActivity.this);
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CountryService service = new CountryService();
                // imageCode is the value requestImageCode stored, so this needs an earlier
                // successful captcha fetch.
                ServerData<Object> serverData = service.verifyImageCode(getApplicationContext(), imageCode.getKey(), imageCodeString);
                Message message = codeHandler.obtainMessage();
                if (serverData == null) {
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                } else {
                    if (serverData.getStatus() == 1) {
                        message.what = 3;
                    } else {
                        message.what = -1;
                        message.obj = TextUtils.isEmpty(serverData.getMsg()) ? getString(R.string.common_bad_server) : serverData.getMsg();
                    }
                }
                codeHandler.sendMessage(message);
            }
        });

    }

    public void requestImageCode() {
        loadingDialog.showProgress(BindPhoneActivity.this);
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CountryService service = new CountryService();
                ServerData<ImageCode> serverData = service.getImageCode(getApplicationContext());
                Message message = codeHandler.obtainMessage();
                if (serverData == null) {
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                } else {
                    if (serverData.getStatus() == 1 && serverData.getFields() != null) {
                        // Stored from the worker thread so a later verifyImageCode can send its
                        // key with the user's answer.
                        imageCode = serverData.getFields();
                        // The captcha arrives as Base64 text; a null decode result or a Bitmap
                        // that fails to decode is reported as a bad-server error.
                        byte[] bytes = Base64.decode(imageCode.getPicture(), Base64.DEFAULT);
                        if (bytes != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                message.what = 2;
                                message.obj = bitmap;
                            } else {
                                message.what = -1;
                                message.obj = getString(R.string.common_bad_server);
                            }
                        } else {
                            message.what = -1;
                            message.obj = getString(R.string.common_bad_server);
                        }
                    } else {
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_server);
                    }
                }
                codeHandler.sendMessage(message);
            }
        });
    }


    public void sendVerifyCode(String prefix, String phone) {
        loadingDialog.showProgress(BindPhoneActivity.this);
        CachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                CountryService service = new CountryService();
                // prefix and phone are the arguments, not the fields, so the values at call time
                // are sent; "PHONE_REGISTRY" is passed as a fixed string.
                ServerData<Object> serverData = service.sendVerifyCode(getApplicationContext(), prefix, phone, "PHONE_REGISTRY");
                Message message = codeHandler.obtainMessage();
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        //发送成功
                        CommonUtils.saveIntPreference(getApplicationContext(), "get_verify_code_num_of_time", verifyCodeCount + 1);
                        CommonUtils.saveLongPreference(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000);
                        message.what = 1;
                    } else {
                        if (TextUtils.isEmpty(serverData.getMsg())) {
                            message.obj = getString(R.string.common_bad_server);
                        } else {
                            message.obj = serverData.getMsg();
                        }
                    }
                } else {
                    message.obj = getString(R.string.common_bad_net);
                }
                codeHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the prefix picker's OK result is used; a cancelled pick leaves the shown prefix as
        // it was.
        if (requestCode == requestCodePrefix && resultCode == RESULT_OK) {
            if (data != null) {
                String prefix = data.getStringExtra("nation_prefix");
                prefixText.setText("+" + prefix);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.id_phone_prefix_layout) {
            // 前缀
            Intent intent = new Intent(getApplicationContext(), PhonePrefixActivity.class);
            // The request code routes the picked prefix back to onActivityResult.
            startActivityIfNeeded(intent, requestCodePrefix);
        } else if (v.getId() == R.id.id_get_phone_verify) {
            //验证码
            onGetVerifyClicked();
        } else if (v.getId() == R.id.id_btn_bind) {
            onBindClicked();
        } else if (v.getId() == R.id.id_btn_back) {
            // Same rule as the back key in onKeyDown, but here the activity is also finished
            // directly on the RESULT_OK path.
            if (bindFromPosition != 0) {
                if (isChinaIp && UserCache.getInstance().getUserId(getApplicationContext()) > 9392524) {
                    setResult(RESULT_CANCELED);
                    logout();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                finish();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Intent intent = getIntent();
        bindFromPosition = intent.getIntExtra(bindFromPositionKey, -1);

        loadingDialog = new AppMessage();

        LinearLayout phonePrefixLayout = findViewById(R.id.id_phone_prefix_layout);
        phonePrefixLayout.setOnClickListener(this);
        phonePrefixLayout.setOnFocusChangeListener(this);

        prefixText = findViewById(R.id.id_phone_prefix);

        getVerifyButton = findViewById(R.id.id_get_phone_verify);
        getVerifyButton.setOnClickListener(this);
        getVerifyButton.setOnFocusChangeListener(this);
        phoneEdit = findViewById(R.id.id_et_login_phone);
        TextView bindButton = findViewById(R.id.id_btn_bind);
        bindButton.setOnClickListener(this);
        bindButton.setOnFocusChangeListener(this);
        TextView backButton = findViewById(R.id.id_btn_back);
        backButton.setOnClickListener(this);
        backButton.setOnFocusChangeListener(this);
        verifyEdit = findViewById(R.id.id_et_login_phone_verify);

        // Read once per creation; both back paths use it.
        isChinaIp = CommonUtils.getBooleanPreference(getApplicationContext(), "ip_nation_cn", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running timer before the activity is gone so it no longer updates the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The two input fields keep their own background; every other view with this listener
            // switches between the focused and normal button drawables.
            if (v.getId() != R.id.id_et_login_phone_verify && v.getId() != R.id.id_et_login_phone) {
                v.setBackground(getResources().getDrawable(R.drawable.account_logout_button_focus));
            }
        } else {
            if (v.getId() != R.id.id_et_login_phone_verify && v.getId() != R.id.id_et_login_phone) {
                v.setBackground(getResources().getDrawable(R.drawable.account_logout_button));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the back button, this only sets the result or starts logout and leaves closing
        // the activity to the default back-key handling of super.onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (bindFromPosition != 0) {
                if (isChinaIp && UserCache.getInstance().getUserId(getApplicationContext()) > 9392524) {
                    setResult(RESULT_CANCELED);
                    logout();
                } else {
                    setResult(RESULT_OK);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
