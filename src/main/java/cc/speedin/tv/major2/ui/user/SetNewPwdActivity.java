/*
 * Finishes the password reset. It takes the code and email handed over by InputVerifyCodeActivity,
 * checks the two password fields, and sends account, code and new password to the
 * ForgetUpdatePassword service on a pool thread. The reply reaches resultHandler on the main
 * thread. Status 1 shows a success toast and returns to LoginActivity; any other status shows the
 * server's message or the network error text.
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Context;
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
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.AppMessage;

import java.util.Map;

/**
 * 用于处理重置密码事件
 */

public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPasswordInput;//新密码
    private EditText confirmPasswordInput;
    private Button submitButton;

    /**
     * Code accepted on the previous screen, sent again with the new password.
     */
    private String verifyCode;
    /**
     * Trimmed field values, set in onClick before submitNewPassword reads them, newPassword on the
     * pool thread as well.
     */
    private String newPassword;
    private String confirmPassword;
    private AppMessage progress;
    private String userEmail; //验证邮箱,保持不变

    //等待交互结果
    Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progress != null) progress.cancelProgress();
            // Only status 1 counts as success; every other value, including the local 256, goes to
            // the error branch.
            if(msg.what==1){
                //设置新密码完成,跳转到登录界面
                ToastUtil.showShortToastText(SetNewPwdActivity.this,
                        getString(R.string.user_set_new_pwd_set_success));
                Intent intent = new Intent(SetNewPwdActivity.this, LoginActivity.class);
                // CLEAR_TOP finishes the activities above an existing LoginActivity in the task,
                // so the reset screens are removed on the way back.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                // A 256 from a null reply carries no message object, so it shows the network error
                // text; a server failure with an empty message shows the same text.
                String result = (String) msg.obj;
                Context context = getApplicationContext();
                if (!TextUtils.isEmpty(result)) {
                    ToastUtil.showShortToastText(context, result);
                }
                else  ToastUtil.showShortToastText(SetNewPwdActivity.this,
                        getString(R.string.common_bad_net));
            }
            // Returning false lets the Handler's own handleMessage run as well, which a plain
            // Handler leaves empty.
            return false;
        }
    });


    /**
     * Reads both intent extras before any click can use them, and masks both inputs as passwords.
     */
    private void initViews() {
        verifyCode = getIntent().getStringExtra("VerifyCode").toString();
        userEmail = getIntent().getStringExtra("UserEmailName");

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_set_new_pwd_title));
        newPasswordInput = ((EditText) findViewById(R.id.id_et_set_new_pass_a));
        confirmPasswordInput = ((EditText) findViewById(R.id.id_et_set_new_pass_b));
        submitButton = ((Button) findViewById(R.id.id_btn_set_new_pwd));
        //输入框为密码类型
        CommonUtils.setPasswordStyle(newPasswordInput);
        CommonUtils.setPasswordStyle(confirmPasswordInput);
        submitButton.setOnClickListener(this);
    }

    private void submitNewPassword(){
        // Repeats the equality test from onClick, so a direct call still refuses mismatched
        // passwords.
        if(!confirmPassword.equals(newPassword)){
            ToastUtil.showShortToastText(this,
                    getString(R.string.user_set_new_pwd_not_consistent));
            return;
        }

        if (progress == null) progress = new AppMessage();
        progress.showProgress(this, getString(R.string.common_loading));

        CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                //设置post的参数
                Map<String,Object> args = ServicePath.buildCommonParams(getApplicationContext());
                args.put("account", userEmail);
                args.put("verificationCode", verifyCode);
                // The trimmed value is sent, so surrounding spaces typed in the field are not part
                // of the new password.
                args.put("newPassword", newPassword);

                ServiceData data = new BackendService().
                        requestService(getApplicationContext(),
                                ServicePath.UrlTypeEnum.ForgetUpdatePassword, args);

                //构造Handler消息,保存请求结果
                Message msg = resultHandler.obtainMessage();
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
        switch (v.getId()){
            case R.id.id_btn_set_new_pwd:
                //确认新密码设置
                newPassword = newPasswordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                // Both trimmed values must be 6 to 50 characters. For example, "abc12" (5) or a
                // 51-character entry shows the prompt, and "abc123" passes on to the equality
                // check.
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword) ||
                        newPassword.length() < 6 || newPassword.length() > 50 ||
                        confirmPassword.length() < 6 || confirmPassword.length() > 50) {
                    ToastUtil.showShortToastRes(SetNewPwdActivity.this, R.string.user_login_password_prompt);
                    return;
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtil.showShortToastRes(SetNewPwdActivity.this, R.string.user_set_new_pwd_not_consistent);
                    return;
                }
                else
                   submitNewPassword();
                break;


        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pwd);
        initViews();
    }
}
