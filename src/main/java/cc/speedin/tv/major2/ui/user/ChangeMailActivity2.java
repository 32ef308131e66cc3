package cc.speedin.tv.major2.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AsyncRunner;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.PrefsHelper;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserSession;
import cc.speedin.tv.major2.view.AppMessage;

import cn.tutordata.collection.SensorsDataAutoTrackHelper;
import cn.tutordata.collection.SensorsDataInstrumented;

import java.util.Map;

public class ChangeMailActivity2 extends BaseActivity implements View.OnClickListener {

    /** titleView */
    private TextView titleView;
    /** 新邮箱 */
    private EditText newMailEdit;

    private EditText confirmMailEdit;
    Button submitButton;
    AppMessage progressMessage;

    String newMail;

    private String confirmMail;
    /** 初始化控件 */
    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.actionbar_title);
        newMailEdit = (EditText) this.findViewById(R.id.change_mail_account1);
        confirmMailEdit = (EditText) this.findViewById(R.id.change_mail_account2);
        submitButton = (Button) this.findViewById(R.id.change_mail_ok_btn);

    }

    /** 绑定监听器 */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    /** 初始化提示标题 */
    private void initTitle() {
        titleView.setText(R.string.account_change_mail);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_mail_ok_btn:
                newMail = newMailEdit.getText().toString().trim();
                confirmMail = confirmMailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newMail) || TextUtils.isEmpty(confirmMail)) {
                    ToastUtil.showToast(ChangeMailActivity2.this, R.string.user_login_email_prompt);
                } else {
                    if (!TextUtils.equals(newMail, confirmMail)) {
                        ToastUtil.showToast(ChangeMailActivity2.this, R.string.change_mail_input_differ);
                    } else if (!PrefsHelper.isEmail(newMail) || !PrefsHelper.isEmail(confirmMail)) {
                        ToastUtil.showToast(ChangeMailActivity2.this, R.string.change_mail_input_no_mail);
                    } else {
                        // 检验输入是否和绑定邮箱相同 相同则提示输入另外的邮箱
                        String utmail = UserSession.getInstance().getAccount(this);
                        if(TextUtils.equals(newMail,utmail) || TextUtils.equals(confirmMail,utmail)){
                            ToastUtil.showToast(ChangeMailActivity2.this, getString(R.string.coupon_err_input_yourself));
                        }else{
                            // 提交新数据并更改
                            submitButton.setClickable(false);
                            submitChange();
                        }
                    }
                }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail2);
        initViews();
        bindListeners();
        initTitle();
    }

    private void submitChange(){
        if(progressMessage==null){
            progressMessage=new AppMessage();
        }
        progressMessage.showProgress(this, getString(R.string.common_loading));
        Map<String, Object> params = ServicePath.getBaseParams(getApplicationContext());
        params.put("password", PrefsHelper.getString(this,"login_user_pass",""));
        params.put("openId", PrefsHelper.getString(this,"login_user_name",""));
        params.put("newAccount", newMail);
        params.put("loginType", 4);
        params.put("token", UserSession.getInstance().getToken(this));
        params.put("userId", UserSession.getInstance().getUserId(this));
        AsyncRunner.runAsync(new ChangeMailTask(this,params));
    }

    Handler handler =new Handler(new ChangeMailHandlerCallback(this));


}
