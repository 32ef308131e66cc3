package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.UserInfoActivity;
import cc.speedin.tv.major2.service.RefreshAuthorityInfoService;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import stubserver.LoginApi;

/** Issue 8: the guest login at start, and LoginActivity's QR, password and register tabs against the stub server. */
public class LoginTest extends AppTestBase {

    /** The main screen; nobody is logged in, so it logs the device in as a guest. */
    static Activity mainScreen() {
        Activity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        // State 1 is what the guest login leaves; isLoggedIn stays false for it.
        until(() -> UserCache.getInstance().getLoginState(app()) == 1);
        return main;
    }

    /** Lets the app run until the condition holds, at most 10 s. */
    static void until(BooleanSupplier done) {
        // Unlike a failing wait, this returns quietly after 100 rounds of idle(100); the caller's
        // next assertion reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** main screen -> my_page_ib -> UserInfoActivity -> its login button -> the login (or account) screen. */
    static Activity openFromMine(Activity main) {
        main.findViewById(R.id.my_page_ib).performClick();
        Activity mine = startNext();
        assertTrue(mine instanceof UserInfoActivity);
        mine.findViewById(R.id.id_mine_login_button).performClick();
        // Returns whatever the button started: LoginActivity for a guest.
        return startNext();
    }

    /** On the password (or register) tab: types the account and presses the submit button. */
    static void submit(Activity login, int tab, String email, String pwd) {
        // The tab is clicked first, so the submit button acts in that tab's mode.
        login.findViewById(tab).performClick();
        ((EditText) login.findViewById(R.id.id_et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.id_et_login_pwd)).setText(pwd);
        login.findViewById(R.id.id_btn_login_submit).performClick();
    }

    @Test
    public void guestLoginAtStart() {
        mainScreen();
        assertEquals(1, UserCache.getInstance().getLoginState(app()));
        assertTrue(UserCache.getInstance().getUserId(app()) > 0);
        assertFalse(UserCache.getInstance().getToken(app()).isEmpty());
        assertFalse(UserCache.getInstance().isLoggedIn(app()));
    }

    @Test
    public void emailLoginOkAndWrongPasswordRefused() {
        Activity login = openFromMine(mainScreen());
        assertTrue(login instanceof LoginActivity);
        long guestId = UserCache.getInstance().getUserId(app());

        // A malformed email, and then a three-character password, are each refused with the
        // matching prompt toast.
        submit(login, R.id.id_login_tab, "not-an-email", "vip12345");
        assertEquals(app().getString(R.string.user_login_email_prompt), ShadowToast.getTextOfLatestToast());
        submit(login, R.id.id_login_tab, "vip@example.com", "123");
        assertEquals(app().getString(R.string.user_login_password_prompt), ShadowToast.getTextOfLatestToast());

        submit(login, R.id.id_login_tab, "vip@example.com", "wrong-pass");
        // The button becomes clickable again once the server's answer is back, so the toast read
        // next is that answer and not an earlier prompt.
        until(() -> login.findViewById(R.id.id_btn_login_submit).isClickable());
        assertEquals("Wrong password for vip@example.com", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login leaves the guest's user id in place.
        assertEquals(guestId, UserCache.getInstance().getUserId(app()));

        submit(login, R.id.id_login_tab, "vip@example.com", "vip12345");
        until(login::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(UserCache.getInstance().isLoggedIn(app()));
        assertTrue(UserCache.getInstance().isVip(app()));
        assertEquals("vip@example.com", UserCache.getInstance().getAccount(app()));
        // the password is kept, but not as plain text in the preferences
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getAll().containsValue("vip12345"));

        // a VIP: the app asks RefreshAuthorityInfoService for the VPN authority; the system runs it
        Intent refresh = shadowOf(app()).getNextStartedService();
        // Robolectric only records the service start; the test then builds and starts the service
        // itself.
        assertEquals("cc.speedin.tv.major2.refershauthority", refresh.getAction());
        // The stored authority is invalid before the service runs and becomes valid once its
        // request returns.
        assertFalse(AuthUtils.isParamValid(AuthUtils.getAuthority(app())));
        Robolectric.buildService(RefreshAuthorityInfoService.class, refresh).create().startCommand(0, 1);
        until(() -> AuthUtils.isParamValid(AuthUtils.getAuthority(app())));
        assertTrue(AuthUtils.isParamValid(AuthUtils.getAuthority(app())));
    }

    @Test
    public void qrLoginConfirmed() {
        mainScreen();
        SchemeRouter.navigateWithTitle(app(), "speedin://login", "");
        Activity login = startNext();
        ImageView qr = login.findViewById(R.id.qr_code_img);
        until(() -> qr.getDrawable() != null);
        assertNotNull(qr.getDrawable());
        // The server-side confirmation for this account; the login screen then finishes on its own
        // once it learns of it.
        assertTrue(LoginApi.confirmQrLogin(null, "free@example.com", "free12345"));
        until(login::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(UserCache.getInstance().isLoggedIn(app()));
        assertEquals("free@example.com", UserCache.getInstance().getAccount(app()));
    }

    @Test
    public void registerBindsTheEmail() {
        mainScreen();
        long guestId = UserCache.getInstance().getUserId(app());
        SchemeRouter.navigateWithTitle(app(), "speedin://signup", "");
        Activity login = startNext();
        // An email built from nanoTime is new on every run, so the stub server has never seen it
        // registered.
        String email = "new" + System.nanoTime() + "@example.com";
        submit(login, R.id.id_register_tab, email, "secret99");
        until(login::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(UserCache.getInstance().isLoggedIn(app()));
        // Registration binds the email to the guest's existing account, so the user id stays the
        // guest's.
        assertEquals(guestId, UserCache.getInstance().getUserId(app()));
        assertEquals(email, UserCache.getInstance().getAccount(app()));
    }
}
