/*
 * Handles the verification-code step. The email from the intent is shown, the shared
 * VerifyCodeTimer is bound to the resend button and code input and started, and the user either
 * submits a 4-character code or asks for a new one. Each request runs on a pool thread and reports
 * its status to its own Handler on the main thread: submitHandler for the code check and
 * retrieveHandler for resending. A successful check opens SetNewPwdActivity with the code and
 * email, which that screen sends again together with the new password.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 用于处理输入验证码事件
 */

public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView emailText;
    private Button retrieveCodeButton;
    private EditText codeInput;
    private Button submitButton;
    /**
     * Code captured at the latest submit click. submitHandler forwards this value, not the input's
     * current text, to the next screen.
     */
    private String verifyCode;

    private AppMessage progress;
    /**
     * Account from the UserEmailName extra. It is shown on screen, sent with both requests and
     * passed on after success.
     */
    private String userEmail;

    //处理验证码请求
    private Handler submitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only statuses 1, -1 and 256 get a reaction; any other status just closes the
            // progress dialog.
            if (progress != null) progress.cancelProgress();
            switch (msg.what) {
                case 1:
                    //成功提交验证码,跳转到设置新密码页面
                    Intent i = new Intent(InputVerifyCodeActivity.this, SetNewPwdActivity.class);
                    // The code is handed on because the password-update request sends it again
                    // with the account.
                    i.putExtra("VerifyCode", verifyCode);
                    i.putExtra("UserEmailName", userEmail);
                    startActivity(i);
                    break;
                case -1:
                    // Prefers the server's message, and falls back to the generic server error
                    // text when it is empty or missing.
                    String errStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(errStr))
                        ToastUtil.showShortToastText(getApplicationContext(), errStr);
                    else {
                        ToastUtil.showShortToastText(getApplicationContext(),
                                getString(R.string.common_bad_server));
                    }
                    break;
                case 256:
                    ToastUtil.showShortToastText(getApplicationContext(),
                            getString(R.string.common_bad_net));
                    break;
            }
            return true;
        }
    });



    //处理重新获取验证码请求
    private Handler retrieveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (progress != null) progress.cancelProgress();

            // Same status scheme as submitHandler: 1 success, -1 server error, 256 no reply. Other
            // values only close the progress dialog.
            switch(msg.what){
                case 1:
                    //请求成功,禁用获取按钮
                    retrieveCodeButton.setTextColor(getResources().getColor(R.color.cla6a7a6));
                    retrieveCodeButton.setClickable(false);

                    //启动获取验证码倒计时
                    VerifyCodeTimer codeCountdown = VerifyCodeTimer.getInstance(InputVerifyCodeActivity.this);
                    // Points the shared timer at this screen's button and input again before
                    // restarting it.
                    codeCountdown.bindViews(retrieveCodeButton, codeInput);

                    // The same hint string is passed for both button texts.
                    codeCountdown.setButtonTexts(getString(R.string.user_forget_pwd_retrive_code_hint),
                            getString(R.string.user_forget_pwd_retrive_code_hint));
                    codeCountdown.startCountdown();

                    break;

                case -1:
                    String errStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(errStr)) {
                        ToastUtil.showShortToastText(InputVerifyCodeActivity.this, errStr);
                    }
                    else {
                        ToastUtil.showShortToastText(InputVerifyCodeActivity.this,
                                getString(R.string.common_bad_server));
                    }
                    break;

                case 256:
                    ToastUtil.showShortToastText(InputVerifyCodeActivity.this,
                            getString(R.string.common_bad_net));
                    break;

            }

            return true;
        }
    });


    /**
     * Reads the email, wires both buttons to onClick and starts the countdown right away, because
     * this screen is only reached after a code request. The resend button starts greyed and
     * unclickable.
     */
    private void initViews() {
        userEmail = getIntent().getStringExtra("UserEmailName");

        //locate views
        emailText = ((TextView) findViewById(R.id.id_tv_email_name));
        retrieveCodeButton = ((Button) findViewById(R.id.id_btn_retrieve_verify_code));
        codeInput = ((EditText) findViewById(R.id.id_et_verify_code));
        submitButton = ((Button) findViewById(R.id.id_btn_submit_code));
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_set_new));

        //set email text
        emailText.setText(userEmail);
        //set click listener
        retrieveCodeButton.setOnClickListener(this);
        retrieveCodeButton.setClickable(false);
        submitButton.setOnClickListener(this);

        retrieveCodeButton.setTextColor(getResources().getColor(R.color.cla6a7a6));

        //启动验证码倒计时
        VerifyCodeTimer codeCountdown = VerifyCodeTimer.getInstance(InputVerifyCodeActivity.this);
        codeCountdown.bindViews(retrieveCodeButton, codeInput);

        codeCountdown.setButtonTexts(getString(R.string.user_forget_pwd_retrive_code_hint),
                getString(R.string.user_forget_pwd_retrive_code_hint));
        codeCountdown.startCountdown();
    }


    //重新请求发送验证码
    private void sendVerifyCodeRequest(){
        //显示进度指示

        if (progress == null) progress = new AppMessage();
        progress.showProgress(this, getString(R.string.common_loading));

        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                //设置post的参数
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                // This request builds its own map with only account and language, not the common
                // parameters, and posts again to the ForgetPassword service that the first screen
                // uses.
                postDataParams.put("account", userEmail);
                postDataParams.put("lang", CommonUtils.getLanguage(getApplicationContext()));

                //发送请求
                ServiceData data = new BackendService().
                        requestService(getApplicationContext(),
                                ServicePath.UrlTypeEnum.ForgetPassword, postDataParams);

                //构造Handler消息,保存请求结果
                Message msg = retrieveHandler.obtainMessage();
                // A null reply is coded 256 with no message object, so retrieveHandler shows the
                // network error.
                if (data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                }
                else msg.what = 256;

                retrieveHandler.sendMessage(msg);
            }
        });
    }


    //发送验证请求
    private void submitVerifyCode(final Map<String, Object> postDataParams) {
        //显示进度指示

        if (progress == null) progress = new AppMessage();
        progress.showProgress(this, getString(R.string.common_loading));

        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                //提交验证码
                ServiceData data = new BackendService().
                        requestService(getApplicationContext(),
                                ServicePath.UrlTypeEnum.VerifyEmailCode, postDataParams);

                //构造Handler消息,保存验证结果
                progress.cancelProgress();
                Message msg = submitHandler.obtainMessage();
                if (data != null) {
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                }
                else msg.what = 256;

                submitHandler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onClick(View v){
        // Resend needs no input check; submit validates the code first and only then builds the
        // request.
        switch (v.getId()){
            //发现没有收到验证码
            case R.id.id_btn_retrieve_verify_code:
                sendVerifyCodeRequest();
                break;

            //提交验证码
            case R.id.id_btn_submit_code:
                // The trimmed input must be exactly 4 characters. For example, "123" or "12345"
                // shows the prompt and refocuses the input, while "1234" is sent. Length is the
                // only check, so any 4 characters pass.
                if (TextUtils.isEmpty(verifyCode=codeInput.getText().toString().trim())
                        || verifyCode.length()!=4) {
                    ToastUtil.showShortToastText(this,
                            getString(R.string.user_forget_pwd_auth_code_prompt));
                    codeInput.requestFocus();
                }
                else {
                    //提交验证码请求参数
                    Map<String, Object> postDataParams = ServicePath.buildCommonParams(getApplicationContext());
                    postDataParams.put("account", userEmail);
                    postDataParams.put("verificationCode", verifyCode);

                    submitVerifyCode(postDataParams);
                }
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verifycode);
        initViews();
    }
}
