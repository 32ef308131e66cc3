/*
 * First step of changing the account email: the user re-enters the login password, which is
 * compared with the password held in UserCache before the new address can be entered. onCreate
 * sets the layout and then runs initViews, bindListeners and initData in that order, because the
 * listener and the title need the views to exist first. savedPassword is read once at startup and
 * used by every click. A match opens ChangeMailActivity2 and finishes this screen, so Back does
 * not return to the password prompt.
 */
package cc.speedin.tv.major2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 修改邮箱 step1<br>
 * 验证旧密码
 */
public class ChangeMailActivity extends BaseActivity implements View.OnClickListener {


    /** titlebar */
    private TextView titleView;
    /** 用户登陆密码 */
    private EditText passwordEdit;
    /** 下一步 */
    private Button nextButton;
    /** 存储的用户密码 */
    private String savedPassword;

    /** 初始化控件 */
    private void initViews() {
        // These lookups only work after setContentView in onCreate; called earlier, findViewById
        // would return null for these ids.
        titleView = (TextView) this.findViewById(R.id.actionbar_title);
        passwordEdit = (EditText) this.findViewById(R.id.change_mail_pass_et);
        nextButton = (Button) this.findViewById(R.id.change_mail_next_btn);
        // 隐藏输入框的软键盘
        hideSoftInput(passwordEdit);
    }

    private static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 绑定监听器 */
    private void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    /** 初始化数据 */
    private void initData() {
        titleView.setText(R.string.account_change_mail);
        // Read once here, so onClick compares against this copy rather than querying UserCache on
        // each press.
        savedPassword = UserCache.getInstance().getPassword(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change_mail_next_btn:
                String pass = null;
                pass = passwordEdit.getText().toString().trim();
                // Length is measured after trim. For example, "  abc12 " becomes "abc12" (5
                // characters) and is rejected, while lengths 6 to 50 inclusive go on to the
                // comparison.
                if (TextUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 50) {
                    ToastUtil.showShortToastRes(ChangeMailActivity.this, R.string.user_login_password_prompt);
                } else {
                    // pass is non-empty at this point, so a null savedPassword never matches and
                    // always produces the error toast.
                    if (!TextUtils.equals(savedPassword, pass)) {
                        ToastUtil.showShortToastRes(ChangeMailActivity.this, R.string.account_change_mail_pass_error);
                    } else {
                        Intent intent = new Intent(ChangeMailActivity.this, ChangeMailActivity2.class);
                        startActivity(intent);
                        // Finishing right after starting the next step removes this screen from
                        // the back stack.
                        finish();
                    }
                }
                break;
        }
        // Runs for every click, including ids the switch does not handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail);
        initViews();
        bindListeners();
        initData();
    }

}
