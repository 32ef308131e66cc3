/*
 * Tests screens reached from the main screen's my_page_ib, reusing LoginTest's helpers to open the
 * main screen, log in from the mine page and poll with until. Logout is judged by the login state,
 * user id and stored account it leaves behind. The QQ screen is judged by its image size, its
 * empty view and the OkHttp pool. Boot auto-start is judged by what starts after an
 * ACTION_BOOT_COMPLETED broadcast, and the agreement by the WebView's last URL. The retry test
 * changes the speedin.server property for the first load only and restores it in finally, so later
 * steps and tests see the real server.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.speedin.tv.major2.common.glidehttps.OkHttpClientProvider;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.QQTwoDimensionCodeActivity;
import cc.speedin.tv.major2.ui.WebActivity;
import cc.speedin.tv.major2.ui.user.AccountActivity;

/** Issue 9: the user's screens from the main screen's my_page_ib: account logout, QQ group code, auto-start on boot, the user agreement page. */
public class UserInfoTest extends AppTestBase {

    @Test
    public void logoutReturnsToGuest() {
        Activity main = LoginTest.mainScreen();
        // The guest id is read before logging in so the logout can be shown to return to that same
        // guest.
        long guestId = UserCache.getInstance().getUserId(app());
        LoginTest.submit(LoginTest.openFromMine(main), R.id.id_login_tab, "free@example.com", "free12345");
        LoginTest.until(() -> UserCache.getInstance().isLoggedIn(app()));
        assertTrue(UserCache.getInstance().isLoggedIn(app()));

        // Once logged in, the same mine entry leads to AccountActivity rather than to the login
        // screen.
        Activity account = LoginTest.openFromMine(main);
        assertTrue(account instanceof AccountActivity);
        account.findViewById(R.id.account_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        LoginTest.until(account::isFinishing);
        assertTrue(account.isFinishing());
        // After logout the login state reads 1, the user id is the guest's again, and the saved
        // account name is empty.
        assertEquals(1, UserCache.getInstance().getLoginState(app()));
        assertEquals(guestId, UserCache.getInstance().getUserId(app()));
        assertEquals("", CommonUtils.getStringPreference(app(), "KEY_USER_LOGIN_ACCOUNT", ""));
    }

    /** A logout the server refuses with another status (-12, a user it does not know) shows its message. */
    @Test
    public void refusedLogoutShowsTheServersMessage() {
        Activity main = LoginTest.mainScreen();
        LoginTest.submit(LoginTest.openFromMine(main), R.id.id_login_tab, "free@example.com", "free12345");
        LoginTest.until(() -> UserCache.getInstance().isLoggedIn(app()));
        Activity account = LoginTest.openFromMine(main);
        // Overwriting the stored user id with one the server has no record of makes the logout
        // request come back refused.
        CommonUtils.saveLongPreference(app(), "login_user_id", 999999);
        account.findViewById(R.id.account_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        // The wait ends when the confirm dialog closes; by then the toast carries the server's
        // message.
        LoginTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
        // Auto start is off by default, so the first boot broadcast starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(200);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the user turns auto start on: speedin://mine -> auto start -> OK
        SchemeRouter.navigateWithTitle(app(), "speedin://mine", "");
        startNext().findViewById(R.id.id_mine_auto_start_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_button).performClick();
        // The protocol is accepted so that the splash started by the boot goes on to the main
        // screen, not to the protocol screen.
        CommonUtils.saveBooleanPreference(app(), "user_agree_protocol", true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(200);
        Activity splash = startNext();
        assertTrue(splash instanceof SplashActivity);
        idle(2500);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(InvpnActivity.class.getName(), main.getComponent().getClassName());
        // A main screen started after boot carries broadcast_startVpn set to "start".
        assertEquals("start", main.getStringExtra("broadcast_startVpn"));
    }

    /** The images come through the app's own OkHttp client, which keeps their connections. */
    @Test
    public void qqScreenShowsTheGroupCode() {
        Activity qq = openQqScreen(LoginTest.mainScreen());
        // until polls instead of waiting a fixed time, because the image arrives over the network.
        LoginTest.until(() -> codeShows(qq));
        assertTrue(codeShows(qq));
        assertFalse(qq.findViewById(R.id.layout_empty).isShown());
        // At least one pooled connection shows that the image request went through the app's own
        // client.
        assertTrue(OkHttpClientProvider.getOkHttpClient().connectionPool().connectionCount() > 0);
    }

    /** The image fails where the server has none (the test points the base URL elsewhere); retry loads it again. */
    @Test
    public void qqScreenRetriesWhenTheImageFails() {
        Activity main = LoginTest.mainScreen();
        String server = System.getProperty("speedin.server");
        Activity qq;
        try {
            // Appending none/ to the server address makes the image path one that the server does
            // not serve.
            System.setProperty("speedin.server", server + "none/");
            qq = openQqScreen(main);
            LoginTest.until(() -> qq.findViewById(R.id.layout_empty).isShown());
        } finally {
            System.setProperty("speedin.server", server);
        }
        assertTrue(qq.findViewById(R.id.layout_empty).isShown());
        // After the failure the retry button holds focus and the progress bar is gone.
        assertTrue(qq.findViewById(R.id.id_btn_bad_net_retry).isFocused());
        assertFalse(qq.findViewById(R.id.load_progress_bar).isShown());

        // The property points at the real server again by now, so the retry finds the image.
        qq.findViewById(R.id.id_btn_bad_net_retry).performClick();
        LoginTest.until(() -> codeShows(qq));
        assertTrue(codeShows(qq));
        assertFalse(qq.findViewById(R.id.layout_empty).isShown());
    }

    private static Activity openQqScreen(Activity main) {
        // Goes from the main screen to the mine screen and then to the QQ screen, taking each from
        // the next started activity.
        main.findViewById(R.id.my_page_ib).performClick();
        startNext().findViewById(R.id.id_mine_add_qq_button).performClick();
        Activity qq = startNext();
        assertTrue(qq instanceof QQTwoDimensionCodeActivity);
        return qq;
    }

    /** The stub server's code (240 px square), not the 64 px placeholder. */
    private static boolean codeShows(Activity qq) {
        // The code is set as a background drawable, so its intrinsic width tells the 240 px code
        // apart from the 64 px placeholder.
        View image = qq.findViewById(R.id.id_qq_group_image);
        return image.isShown() && image.getBackground().getIntrinsicWidth() == 240;
    }

    @Test
    public void userAgreementOpensInWebActivity() {
        Activity main = LoginTest.mainScreen();
        main.findViewById(R.id.my_page_ib).performClick();
        startNext().findViewById(R.id.id_mine_protocol_button).performClick();
        Activity web = startNext();
        assertTrue(web instanceof WebActivity);
        assertEquals(app().getString(R.string.settings_user_treaty), ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());
        // The WebView must load exactly the URL that ServicePath builds for the user agreement.
        assertEquals(ServicePath.getHtmlUrl(app(), ServicePath.HtmlUrlEmum.UserAgreement),
                shadowOf((WebView) web.findViewById(R.id.web_activity_wb)).getLastLoadedUrl());
    }
}
