/*
 * Second step of the email change: the user types the new address twice, and after local checks
 * the change is sent to the backend on a pool thread. onClick requires both fields to be
 * non-empty, equal, valid addresses and different from the cached account. It then disables the
 * submit button and calls submitChange, which shows a progress dialog, builds the request
 * parameters and hands ChangeMailTask to CachedThreadPool. The task posts the status and message
 * through handler, and ChangeMailHandlerCallback closes the progress, re-enables the button and
 * acts on the status. newMail is shared state: it is written in onClick, sent by submitChange and
 * stored by the callback on success.
 */
package cc.speedin.tv.major2.ui.user;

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
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.AppMessage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

public class ChangeMailActivity2 extends BaseActivity implements View.OnClickListener {

    /** titleView */
    private TextView titleView;
    /** 新邮箱 */
    private EditText newMailEdit;

    private EditText confirmMailEdit;
    Button submitButton;
    AppMessage progressMessage;

    /**
     * Written in onClick and read later by submitChange and by the success branch of the handler
     * callback, so it must still hold the submitted address when the reply arrives.
     */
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
                // Both fields are trimmed first, so input made only of whitespace counts as empty.
                if (TextUtils.isEmpty(newMail) || TextUtils.isEmpty(confirmMail)) {
                    ToastUtil.showShortToastRes(ChangeMailActivity2.this, R.string.user_login_email_prompt);
                } else {
                    // Equality is checked before format, so two different invalid strings get the
                    // mismatch toast, not the invalid-email one.
                    if (!TextUtils.equals(newMail, confirmMail)) {
                        ToastUtil.showShortToastRes(ChangeMailActivity2.this, R.string.change_mail_input_differ);
                    } else if (!CommonUtils.isValidEmail(newMail) || !CommonUtils.isValidEmail(confirmMail)) {
                        ToastUtil.showShortToastRes(ChangeMailActivity2.this, R.string.change_mail_input_no_mail);
                    } else {
                        // 检验输入是否和绑定邮箱相同 相同则提示输入另外的邮箱
                        String boundAccount = UserCache.getInstance().getAccount(this);
                        // Entering the address already bound to the account is refused locally,
                        // without any request.
                        if(TextUtils.equals(newMail,boundAccount) || TextUtils.equals(confirmMail,boundAccount)){
                            ToastUtil.showShortToastText(ChangeMailActivity2.this, getString(R.string.coupon_err_input_yourself));
                        }else{
                            // 提交新数据并更改
                            submitButton.setClickable(false);
                            // The button is made clickable again only in the handler callback, so
                            // a second submission is blocked until a reply or a no-reply message
                            // arrives.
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
        // The dialog object is created lazily and reused for later submissions. The callback calls
        // cancelProgress on it unconditionally, which works because submitChange always runs
        // before the task posts a message.
        if(progressMessage==null){
            progressMessage=new AppMessage();
        }
        progressMessage.showProgress(this, getString(R.string.common_loading));
        // The common parameters are extended with the cached password, token and userId, read at
        // submission time, plus the stored login_user_name preference as openId.
        Map<String, Object> params = ServicePath.buildCommonParams(getApplicationContext());
        params.put("password", UserCache.getInstance().getPassword(this));
        params.put("openId", CommonUtils.getStringPreference(this,"login_user_name",""));
        params.put("newAccount", newMail);
        params.put("loginType", 4);
        params.put("token", UserCache.getInstance().getToken(this));
        params.put("userId", UserCache.getInstance().getUserId(this));
        // The network call runs off the main thread; its result comes back only through handler.
        CachedThreadPool.execute(new ChangeMailTask(this,params));
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so the callback can safely touch views and show toasts.
     */
    Handler handler =new Handler(new ChangeMailHandlerCallback(this));

    /** 提交更换邮箱请求: what = status (256 no reply), obj = msg */
    static class ChangeMailTask implements Runnable {
        private final ChangeMailActivity2 activity;
        private final Map<String, Object> params;

        ChangeMailTask(ChangeMailActivity2 activity, Map<String, Object> params) {
            this.activity = activity;
            this.params = params;
        }

        @Override
        public void run() {
            // requestService can return null; that case is reported as status 256 below.
            ServiceData data = new BackendService().requestService(activity.getApplicationContext(),
                    ServicePath.UrlTypeEnum.ChangeEmail, params);
            Message msg = activity.handler.obtainMessage();
            if (data != null) {
                msg.what = data.getStatus();
                msg.obj = data.getMsg();
            } else {
                // msg.obj stays null here; the callback turns 256 into the bad-network toast
                // without reading obj.
                msg.what = 256;
            }
            activity.handler.sendMessage(msg);
        }
    }

    /** 更换邮箱结果: the new mail becomes the account on success */
    static class ChangeMailHandlerCallback implements Handler.Callback {
        private final ChangeMailActivity2 activity;

        ChangeMailHandlerCallback(ChangeMailActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // This is done before the switch, so every outcome, including errors, closes the
            // dialog and allows a retry.
            activity.progressMessage.cancelProgress();
            activity.submitButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    // On success the new address is saved both as the "key_user_email" preference
                    // and as the cached user name before the screen closes.
                    CommonUtils.saveStringPreference(activity, "key_user_email", activity.newMail);
                    UserCache.getInstance().setUserName(activity, activity.newMail);
                    ToastUtil.showShortToastRes(activity, R.string.change_mail_success);
                    activity.finish();
                    break;
                case -12:
                case -5:
                    // These two status codes are passed as they are to handleErrorCode instead of
                    // showing the server message.
                    activity.handleErrorCode(msg.what);
                    break;
                case 256:
                    ToastUtil.showShortToastRes(activity, R.string.common_bad_net);
                    break;
                default:
                    String errStr = (String) msg.obj;
                    // Any other status shows the server message, or common_bad_server when the
                    // message is null or empty.
                    ToastUtil.showShortToastText(activity, TextUtils.isEmpty(errStr) ? activity.getString(R.string.common_bad_server) : errStr);
                    break;
            }
            // Returning true marks the message as fully handled by this callback.
            return true;
        }
    }

}
