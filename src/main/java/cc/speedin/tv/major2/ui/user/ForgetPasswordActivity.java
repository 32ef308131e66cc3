/*
 * Runs the first step of a password reset. The user enters an email, a pool thread posts it to the
 * ForgetPassword service, and the result comes back as a Message to resultHandler on the main
 * thread. On status 1 the email is saved to a preference and InputVerifyCodeActivity is opened
 * with it; any other status shows a toast. While the shared VerifyCodeTimer is still counting, the
 * button sends nothing and reopens the code screen with the last confirmed email, which initViews
 * restores from the preference when this screen is rebuilt.
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.VerifyCodeTimer;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.AppMessage;

import java.util.Map;

/**
 * 用于处理忘记密码事件
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button forgetButton;
    private EditText emailInput;
    /**
     * Address read from the input on each valid click. The worker thread sends it as the account,
     * and the handler saves and forwards it after success.
     */
    private String email = "";
    private AppMessage progress;
    /**
     * Last address the server accepted. The code screen receives it when the button is pressed
     * during a running countdown.
     */
    private String confirmedEmail = "";

    //处理重置密码异步请求
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // onClick disabled the button before the request, so every result, success or failure,
            // turns it back on here.
            forgetButton.setClickable(true);
            forgetButton.setEnabled(true);
            if (progress != null) {
                progress.cancelProgress();
            }
            String descStr;
            // Status 1 is success, and 256 is set locally when the service returns no data.
            // Default covers every other status; it may sit before case 256 because Java matches
            // cases by value, not by position.
            switch (msg.what) {
                case 1:
                    confirmedEmail = email; //成功后记录
                    // Saving the address lets initViews refill the input if this screen is
                    // recreated while the countdown still runs.
                    CommonUtils.saveStringPreference(ForgetPasswordActivity.this,
                            "forget_pwd_email_reqed", email);

                    //启动验证码等待页面
                    Intent retry = new Intent(ForgetPasswordActivity.this, InputVerifyCodeActivity.class);
                    retry.putExtra("UserEmailName", email);
                    // SINGLE_TOP reuses a code screen already at the top of the task instead of
                    // stacking a second one.
                    retry.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(retry);
                    break;
                default:
                    descStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(descStr))
                        ToastUtil.showShortToastText(ForgetPasswordActivity.this, descStr);
                    else {
                        ToastUtil.showShortToastText(ForgetPasswordActivity.this,
                                getString(R.string.common_bad_server));
                    }
                    break;
                case 256:
                    ToastUtil.showShortToastText(ForgetPasswordActivity.this,
                            getString(R.string.common_bad_net));
                    break;
            }
            return true;
        }
    });


    /**
     * Restores the saved email only when a countdown is running and a saved address exists, so
     * once the countdown has finished the form starts empty.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_title));
        forgetButton = ((Button) findViewById(R.id.id_btn_forget_pwd));
        emailInput = ((EditText) findViewById(R.id.forget_mail_edt));
        forgetButton.setOnClickListener(this);

        //保留上次邮箱
        String lastEmail = CommonUtils.getStringPreference(this, "forget_pwd_email_reqed", "");
        if (VerifyCodeTimer.getInstance(this).isCounting()
                && !TextUtils.isEmpty(lastEmail)) {
            emailInput.setText(lastEmail);
            confirmedEmail = email = lastEmail;
        }
    }


    /**
     * 开始异步获取密码修改请求
     */
    private void sendResetRequest() {
        if (progress == null)
            progress = new AppMessage();
        progress.showProgress(this, getString(R.string.common_loading));

        // The network call runs on a pool thread. Its outcome is posted to resultHandler, which
        // was created on the main thread, so views are only touched there.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //设置post的参数
                Map<String,Object> args = ServicePath.buildCommonParams(getApplicationContext());
                args.put("account", email);

                ServiceData data = new BackendService().
                        requestService(getApplicationContext(),
                                ServicePath.UrlTypeEnum.ForgetPassword, args);

                //构造Handler消息,保存请求结果
                Message msg = resultHandler.obtainMessage();
                // A null ServiceData counts as a network failure and is coded 256, with no message
                // object.
                if (data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                }
                else msg.what = 256;

                resultHandler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onClick(View v){
        if (v.getId() == R.id.id_btn_forget_pwd) {
            // A running countdown means a code was already sent, so no new request is made and the
            // confirmed email is reused.
            if (VerifyCodeTimer.getInstance(this).isCounting()) {
                //倒计时未结束时点击,
                //直接跳转到输入验证码界面
                Intent retry = new Intent(ForgetPasswordActivity.this, InputVerifyCodeActivity.class);
                retry.putExtra("UserEmailName", confirmedEmail);
                retry.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(retry);
            }
            else if (!TextUtils.isEmpty(email=emailInput.getText().toString().trim())
                    && CommonUtils.isValidEmail(email)) {
                //获取有效注册邮箱,重新发送密码修改请求
                forgetButton.setClickable(false);
                // Disabling the button keeps a second tap from sending a duplicate request until
                // the handler re-enables it.
                forgetButton.setEnabled(false);
                sendResetRequest();
            }
            else {
                ToastUtil.showShortToastText(ForgetPasswordActivity.this,
                        getString(R.string.user_regist_input_valid_email));
                return;
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any result still queued, so the handler does not start activities or show toasts
        // after the screen is gone.
        resultHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
