/*
 * Reads the logged-in user's data from preferences that AuthUtils and the login code write. The
 * single instance holds no fields, so every getter reads the current stored value. Defaults stand
 * for the logged-out case: id 0, token "", login state 0. After clearUserData these defaults
 * return.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.speedin.tv.major2.entity.VipGroups;

/**
 * 用户信息缓存: the logged-in user as the preferences hold it.
 * Login state: 0 none, 1 guest, 2 account.
 */
public class UserCache {
    /**
     * Created eagerly; it has no state to set up.
     */
    private static final UserCache instance = new UserCache();

    public static UserCache getInstance() {
        return instance;
    }

    /** Logged in with an account (a guest is not). */
    public boolean isLoggedIn(Context context) {
        // Both conditions are needed: a guest (state 1) gives false, and so does state 2 with a
        // user id of 0.
        return getLoginState(context) == 2 && getUserId(context) > 0;
    }

    public long getUserId(Context context) {
        return CommonUtils.getLongPreference(context, "login_user_id", 0);
    }

    public String getToken(Context context) {
        return CommonUtils.getStringPreference(context, "login_user_token", "");
    }

    public boolean isVip(Context context) {
        return CommonUtils.getBooleanPreference(context, "user_is_vip", false);
    }

    public int getLoginState(Context context) {
        return CommonUtils.getIntPreference(context, "user_login_state", 0);
    }

    public void setLoginState(Context context, int state) {
        CommonUtils.saveIntPreference(context, "user_login_state", state);
    }

    public void setUserName(Context context, String userName) {
        CommonUtils.saveStringPreference(context, "login_user_name", userName);
    }

    /** Kept encrypted, as the pay data is; getPassword reads it back. */
    public void setPassword(Context context, String password) {
        CommonUtils.saveStringPreference(context, "login_user_pass", CommonUtils.encryptString(password, false));
    }

    /** A value saved in plain text before it was kept encrypted is read as it is, until the next login saves it again. */
    public String getPassword(Context context) {
        String saved = CommonUtils.getStringPreference(context, "login_user_pass", "");
        String password = CommonUtils.decryptString(saved, false);
        return TextUtils.isEmpty(password) ? saved : password;
    }

    /** The user's email account. */
    public String getAccount(Context context) {
        return CommonUtils.getStringPreference(context, "key_user_email", "");
    }

    /**
     * 0 when no group has been saved.
     */
    public long getSavedVipGroupId(Context context) {
        return CommonUtils.getLongPreference(context, "user_vip_group_id", 0);
    }

    public void setVipGroup(Context context, long groupId, String groupName) {
        CommonUtils.saveLongPreference(context, "user_vip_group_id", groupId);
        CommonUtils.saveStringPreference(context, "user_vip_group_name", groupName);
    }

    /** The user's VIP group membership from the last login or refresh, or null. */
    public VipGroups getVipGroup(Context context) {
        // Empty when saveUserInfo found no groups, and then null here.
        return JsonUtils.fromJson(CommonUtils.getStringPreference(context, "user_vip_groups", ""), VipGroups.class);
    }

    /** The back end's base URL: the host the client config names, else the built-in one. */
    public String getServerHost(Context context) {
        String host = CommonUtils.getStringPreference(context, "server_dynamic_host", "");
        // An empty saved domain gives WS_BASE_URL.
        return TextUtils.isEmpty(host) ? ServicePath.WS_BASE_URL : host;
    }

    /** Whether the client config's pay platforms include Google Play. */
    public boolean isGooglePayEnabled(Context context) {
        // A plain, case-sensitive substring test: any saved value that contains GOOGLE gives true.
        return CommonUtils.getStringPreference(context, "pay_platforms", "").contains("GOOGLE");
    }

    public long getAuthorityUpdateTime(Context context) {
        // 0 when nothing was saved; clearUserData removes this key.
        return CommonUtils.getLongPreference(context, "next_time_authority_update", 0);
    }
}
