/*
 * Lets a user change their password from an old, a new and a confirmation field. onClick checks
 * the trimmed inputs and starts changePassword, which sends the request on a pool thread and posts
 * the result to the handler on the main thread. On status 1 the handler stores the new password in
 * UserCache and finishes. Statuses -12 and -5 go to handleErrorCode, and -1 shows a toast. Any
 * other status only hides the progress dialog.
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.AppMessage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = ChangePasswordActivity.class.getSimpleName();

    private TextView titleText;
    private EditText oldPassEdit;
    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private Button submitButton;

    /**
     * These hold the trimmed values from the most recent submit click.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private AppMessage progressDialog;
    
    private Tracker tracker;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ServiceData sd = (ServiceData) msg.obj;
            // changePassword creates the dialog before it starts the request, so it is already set
            // when a result arrives.
            progressDialog.cancelProgress();
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToastText(ChangePasswordActivity.this, getString(R.string.user_set_new_pwd_set_success));
                    // Status 1 is reached only when the server answered, and that path always puts
                    // "newPass" into the Bundle, so the value is present here.
                    UserCache.getInstance().setPassword(ChangePasswordActivity.this, msg.getData().getString("newPass"));
                    finish();
                    break;
                case -12:
                case -5:
                	handleErrorCode(msg.what);
                    break;
                case -1:
                	// Status -1 carries the network-error text when there is no response or an
                	// exception; a server that returns -1 shows its own message, or the bad-server
                	// text if it sent none.
                	String jsonMsg = sd.getMsg();
                	if(jsonMsg == null)
                	{
                		jsonMsg = getString(R.string.common_bad_server);
                	}
                    ToastUtil.showShortToastText(ChangePasswordActivity.this, jsonMsg);
                    break;
                // Unlisted statuses get no toast; only the progress dialog is dismissed.
                default:
                    break;
            }
            return true;
        }
    });

    private void initTitle() {
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.settings_account_modify_pass));
    }

    private void changePassword(final Context context, final String oldPass, final String newPass) {
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                ServiceData sd = null;
                Message msg = handler.obtainMessage();
                try {
                    // The parameters are built inside the try, so a failure while building them is
                    // also reported as -1.
                    Map<String, Object> map = ServicePath.buildCommonParams(getApplicationContext());
                    map.put("userId", UserCache.getInstance().getUserId(context));
                    map.put("password", oldPass);
                    map.put("newPassword", newPass);
                    map.put("token", UserCache.getInstance().getToken(context));
                    sd = new BackendService().requestService(
                            getApplicationContext(), ServicePath.UrlTypeEnum.ChangePassword, map);

                    if (sd != null) {
                        msg.what = sd.getStatus();
                        // The new password goes back to the handler in the message Bundle so it
                        // can be saved only after the server confirms the change.
                        Bundle data = new Bundle();
                        data.putString("newPass", newPass);
                        msg.setData(data);
                    } else {
                        sd = new ServiceData();
                        sd.setMsg(getString(R.string.common_bad_net));
                        msg.what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sd = new ServiceData();
                    sd.setMsg(getString(R.string.common_bad_net));
                    msg.what = -1;
                } finally {
                    msg.obj = sd;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.change_pass_btn);
        oldPassEdit = (EditText) findViewById(R.id.change_old_pass_edt);
        newPassEdit = (EditText) findViewById(R.id.change_new_pass_edt);
        confirmPassEdit = (EditText) findViewById(R.id.change_new_pass2_edt);
        
        CommonUtils.setPasswordStyle(oldPassEdit);
        CommonUtils.setPasswordStyle(newPassEdit);
        CommonUtils.setPasswordStyle(confirmPassEdit);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.change_pass_btn) {
            oldPassword = oldPassEdit.getText().toString().trim();
            newPassword = newPassEdit.getText().toString().trim();
            confirmPassword = confirmPassEdit.getText().toString().trim();
            
            // The event is sent before validation, so every press is counted, valid or not;
            // tracker is set in onCreate.
            tracker.send(new HitBuilders.EventBuilder().setCategory("ChangePasswordActivity")
  		    		.setAction("ClickChangePasswordButton").build());

            // Each field must be 6 to 50 characters after trimming. For example, "  abc123  "
            // trims to "abc123" (6) and passes, while "12345" (5) shows the password prompt.
            if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword) &&
            		(oldPassword.length() >= 6) && (oldPassword.length() <= 50) &&
            			(newPassword.length() >= 6) && (newPassword.length() <= 50) && (confirmPassword.length() >= 6) && (confirmPassword.length() <= 50) ) {
                // TextUtils.equals compares content, and a mismatch shows a toast without sending
                // any request.
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    ToastUtil.showShortToastText(this, getString(R.string.change_pass_input_differ));
                } else {
                	changePassword(getApplicationContext(), oldPassword, newPassword);
                }
            } else {
                ToastUtil.showShortToastText(this, getString(R.string.user_login_password_prompt));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // The tracker has to be set here, before any click, because onClick uses it without
        // checking for null.
        InvpnApplication application = (InvpnApplication) getApplication();
        tracker = application.getTracker();
        
        initTitle();
        initViews();
        // Must run after initViews, which assigns submitButton.
        bindListeners();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
