/*
 * Base for the app's screens: gives subclasses a per-class log tag, an analytics shortcut and one
 * shared reaction to server error codes that invalidate the login.
 */
package cc.speedin.tv.major2;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.user.LoginActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    public void trackEvent(String eventName, Map<String, Object> properties) {
        AnalyticsUtils.track(getApplicationContext(), eventName, properties);
    }

    /**
     * -5 (logged out elsewhere) and -12 (session expired): the user is cleared and has to log in
     * again.
     */
    public void handleErrorCode(int code) {
        // Any other code is ignored here, so callers handle it themselves.
        if (code == -5 || code == -12) {
            AuthUtils.clearUserData(getApplicationContext());
            // Clearing the stored user data does not touch the login state, so it is set to 0
            // (none) separately.
            UserCache.getInstance().setLoginState(getApplicationContext(), 0);
            ToastUtil.showShortToastRes(getApplicationContext(), R.string.common_login_invalid);
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing keeps Back from returning to a screen that needs the login that just
            // ended.
            finish();
        }
    }
}
