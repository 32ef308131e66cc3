/*
 * Runs the account screens end to end under Robolectric against a stub server and stub accounts.
 * Each test reaches a screen by a scheme link through SchemeRouter or builds it directly, fills
 * fields with type, and presses buttons with click or press. It then checks the latest toast, the
 * next started activity, whether the screen is finishing, and what UserCache or preferences hold.
 * Codes sent by mail or SMS are read back from UserApi, so a wrong code is made by choosing the
 * other of two fixed values.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.user.BindPhoneActivity;
import cc.speedin.tv.major2.ui.user.ChangeMailActivity;
import cc.speedin.tv.major2.ui.user.ChangeMailActivity2;
import cc.speedin.tv.major2.ui.user.ChangePasswordActivity;
import cc.speedin.tv.major2.ui.user.ForgetPasswordActivity;
import cc.speedin.tv.major2.ui.user.ImageCodeDialog;
import cc.speedin.tv.major2.ui.user.InputVerifyCodeActivity;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.ui.user.PhonePrefixActivity;
import cc.speedin.tv.major2.ui.user.SetNewPwdActivity;
import stubserver.UserApi;

/** Forgotten password, change password, change mail, bind a phone (stub accounts of data.json). */
public class AccountTest extends AppTestBase {

    /** One test: VerifyCodeTimer's countdown is static, so a second run of it would be skipped. */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        // The link opens ForgetPasswordActivity; next takes that start and checks its class.
        SchemeRouter.navigate(app(), "speedin://forgetPwd");
        Activity forget = next(ForgetPasswordActivity.class);
        type(forget, R.id.forget_mail_edt, "reset@example.com");
        click(forget, R.id.id_btn_forget_pwd);

        Activity input = next(InputVerifyCodeActivity.class);
        // The code the stub mailed to this address on the press just before.
        String code = UserApi.lastMailCode("reset@example.com");
        // The wrong code is whichever of 1234 and 4321 differs from the real one. A real code of
        // 1234 makes it type 4321; any other code makes it type 1234.
        type(input, R.id.id_et_verify_code, code.equals("1234") ? "4321" : "1234");
        click(input, R.id.id_btn_submit_code);
        assertEquals("Wrong or expired code", ShadowToast.getTextOfLatestToast());
        // A refused code must start nothing, so SetNewPwdActivity only appears after the right
        // one.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        type(input, R.id.id_et_verify_code, code);
        click(input, R.id.id_btn_submit_code);

        Activity setNew = next(SetNewPwdActivity.class);
        type(setNew, R.id.id_et_set_new_pass_a, "renewed123");
        type(setNew, R.id.id_et_set_new_pass_b, "renewed123");
        click(setNew, R.id.id_btn_set_new_pwd);

        LoginActivity login = (LoginActivity) next(LoginActivity.class);
        // The old password must now fail with the server's message, which shows the reset reached
        // the account.
        logIn(login, "reset@example.com", "reset12345");
        assertEquals("Wrong password for reset@example.com", ShadowToast.getTextOfLatestToast());
        logIn(login, "reset@example.com", "renewed123");
        // A finishing login screen is the sign of success, and UserCache then holds the session.
        assertTrue(login.isFinishing());
        assertTrue(UserCache.getInstance().isLoggedIn(app()));
    }

    @Test
    public void passwordIsChangedAndSaved() {
        // This overload builds its own LoginActivity and fails, with the latest toast as its
        // message, unless the login finishes.
        logIn("change@example.com", "change12345");
        SchemeRouter.navigate(app(), "speedin://changePwd");
        Activity change = next(ChangePasswordActivity.class);
        type(change, R.id.change_old_pass_edt, "wrong12345");
        type(change, R.id.change_new_pass_edt, "changed123");
        type(change, R.id.change_new_pass2_edt, "changed123");
        // With a wrong old password the screen stays open. The next step retypes only the old
        // password, and the new ones keep their text.
        click(change, R.id.change_pass_btn);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_old_pass_edt, "change12345");
        click(change, R.id.change_pass_btn);
        assertTrue(change.isFinishing());
        // On success the new password replaces the cached one.
        assertEquals("changed123", UserCache.getInstance().getPassword(app()));
        // A fresh login with the new password checks that the stub server stored it too.
        logIn("change@example.com", "changed123");
    }

    @Test
    public void mailIsChangedToANewOneTypedTwice() {
        logIn("mail@example.com", "mail12345");
        SchemeRouter.navigate(app(), "speedin://changeMail");
        Activity check = next(ChangeMailActivity.class);
        type(check, R.id.change_mail_pass_et, "mail12345");
        // The first screen asks for the current password before the mail can be changed.
        click(check, R.id.change_mail_next_btn);

        Activity change = next(ChangeMailActivity2.class);
        type(change, R.id.change_mail_account1, "new.mail@example.com");
        type(change, R.id.change_mail_account2, "other.mail@example.com");
        click(change, R.id.change_mail_ok_btn);
        // Two differing entries are refused with change_mail_input_differ.
        assertEquals(app().getString(R.string.change_mail_input_differ), ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_mail_account1, "mail@example.com");
        type(change, R.id.change_mail_account2, "mail@example.com");
        click(change, R.id.change_mail_ok_btn);
        // The current mail typed in both fields is refused with another message, and the screen
        // stays open.
        assertEquals(app().getString(R.string.coupon_err_input_yourself), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        type(change, R.id.change_mail_account1, "new.mail@example.com");
        type(change, R.id.change_mail_account2, "new.mail@example.com");
        click(change, R.id.change_mail_ok_btn);
        assertEquals(app().getString(R.string.change_mail_success), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The account kept in UserCache is now the new mail.
        assertEquals("new.mail@example.com", UserCache.getInstance().getAccount(app()));
    }

    /** A new account's first login, from the user screen: its welcome offers the bind screen; binding ends the login with OK. */
    @Test
    public void phoneIsBoundFromTheNewUsersWelcome() {
        // Opens login from the main screen's user entry through the LoginTest helpers, so the
        // welcome path for a new account runs.
        Activity login = LoginTest.openFromMine(LoginTest.mainScreen());
        waitWhileLoading();
        LoginTest.submit(login, R.id.id_login_tab, "new@example.com", "new12345");
        waitWhileLoading();
        // The latest dialog is the welcome shown after the first login.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("Welcome! Your account is ready.", ((TextView) gift.findViewById(R.id.praise_dialog_content_tv)).getText().toString());
        assertTrue(UserCache.getInstance().isLoggedIn(app()));
        press(gift.findViewById(R.id.praise_dialog_ok_btn));
        // The welcome's OK starts BindPhoneActivity. Building it from that same intent lets its
        // result be routed back to login later.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), request.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request).setup().get();
        pickJapan(bind, "5550101");

        click(bind, R.id.id_get_phone_verify);
        // The SMS code the stub sent to prefix 81 and this number.
        String code = UserApi.lastSmsCode("81", "5550101");
        assertNotNull(code);
        // After a send, the button takes no clicks while its countdown runs.
        assertFalse(bind.findViewById(R.id.id_get_phone_verify).isClickable());

        // The same wrong-code choice as above, with the six-digit values 123456 and 654321.
        type(bind, R.id.id_et_login_phone_verify, code.equals("123456") ? "654321" : "123456");
        click(bind, R.id.id_btn_bind);
        assertEquals("Wrong or expired verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        type(bind, R.id.id_et_login_phone_verify, code);
        click(bind, R.id.id_btn_bind);
        assertTrue(bind.isFinishing());
        // A successful bind stores the phone in the KEY_USER_LOGIN_PHONE preference.
        assertEquals("5550101", CommonUtils.getStringPreference(app(), "KEY_USER_LOGIN_PHONE", ""));
        // Robolectric does not pass results between activities by itself, so bind's result code
        // and intent are handed to login by hand.
        shadowOf(login).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(login.isFinishing());
        // Login ends with RESULT_OK once binding has succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void captchaIsAskedAfterTheFourthSend() {
        BindPhoneActivity bind = openBindPhone("5550102");
        // Four sends, each followed by 61 s of main-looper time so the countdown ends and the
        // button accepts the next click.
        for (int i = 0; i < 4; i++) {
            click(bind, R.id.id_get_phone_verify);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        // Up to the fourth send, no captcha dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ImageCodeDialog);
        // Remembers the fourth send's code to detect whether a fifth SMS goes out.
        String fourth = UserApi.lastSmsCode("81", "5550102");

        click(bind, R.id.id_get_phone_verify);
        // The fifth press shows the ImageCodeDialog instead of sending.
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof ImageCodeDialog && captcha.isShowing());
        // No SMS has gone out yet, so the latest code is still the fourth.
        assertEquals(fourth, UserApi.lastSmsCode("81", "5550102"));
        ((EditText) captcha.findViewById(R.id.id_et_image_code)).setText(UserApi.lastCaptchaCode());
        // Submitting the stub's captcha closes the dialog and sends a new SMS, so the latest code
        // changes.
        press(captcha.findViewById(R.id.id_image_code_submit));
        assertFalse(captcha.isShowing());
        assertFalse(fourth.equals(UserApi.lastSmsCode("81", "5550102")));
    }

    /** Logged in, the screen opened as the login's gift dialog does, Japan picked from the list. */
    private static BindPhoneActivity openBindPhone(String phone) {
        logIn("free@example.com", "free12345");
        // A plain intent, as the welcome dialog would send; the account is logged in first.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app(), BindPhoneActivity.class)).setup().get();
        pickJapan(bind, phone);
        return bind;
    }

    /** Japan (+81) picked from the prefix list, and the phone typed. */
    private static void pickJapan(BindPhoneActivity bind, String phone) {
        click(bind, R.id.id_phone_prefix_layout);
        // Robolectric records no startActivityIfNeeded: the system's part (start, result) is done here.
        Activity prefixes = Robolectric.buildActivity(PhonePrefixActivity.class,
                new Intent(app(), PhonePrefixActivity.class)).setup().get();
        // Waits for the prefix list to load before searching.
        waitWhileLoading();
        type(prefixes, R.id.id_et_search, "Jap");
        ListView list = prefixes.findViewById(R.id.id_prefix_list_view);
        // Searching "Jap" must leave exactly one row, which is then pressed to pick it.
        assertEquals(1, list.getChildCount());
        press(list.getChildAt(0));
        // Picking a row finishes the prefix screen with its result set.
        assertTrue(prefixes.isFinishing());
        // The prefix screen's result is fed to bind with request code 456, after which the shown
        // prefix must read +81.
        shadowOf(bind).callOnActivityResult(456, shadowOf(prefixes).getResultCode(), shadowOf(prefixes).getResultIntent());
        assertEquals("+81", ((TextView) bind.findViewById(R.id.id_phone_prefix)).getText().toString());
        type(bind, R.id.id_et_login_phone, phone);
    }

    private static void logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, email, password);
        // The latest toast is the assertion message, so a refused login reports the server's
        // reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), login.isFinishing());
    }

    /** The password tab of the login screen, once its QR code (which takes the focus) is shown. */
    private static void logIn(LoginActivity login, String email, String password) {
        waitWhileLoading();
        // Switches from the default tab to the password tab before typing.
        click(login, R.id.id_login_tab);
        type(login, R.id.id_et_login_email, email);
        type(login, R.id.id_et_login_pwd, password);
        click(login, R.id.id_btn_login_submit);
    }

    private static Activity next(Class<? extends Activity> expected) {
        Activity next = startNext();
        // A null from startNext fails with the expected class's simple name; a different class
        // fails the equality check.
        assertNotNull(expected.getSimpleName(), next);
        assertEquals(expected, next.getClass());
        return next;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle(200);
    }

    /** Presses the view and waits while the loading dialog shows (a request's answer). */
    private static void click(Activity screen, int id) {
        press(screen.findViewById(id));
    }

    private static void press(View view) {
        view.performClick();
        waitWhileLoading();
    }

    private static void waitWhileLoading() {
        // A 15 s wall-clock cap ends the wait even if a dialog never closes. The do-while idles at
        // least once even when nothing is loading.
        long end = System.currentTimeMillis() + 15000;
        do {
            idle(300);
        } while (loading() && System.currentTimeMillis() < end);
    }

    private static boolean loading() {
        // Only a showing ProgressDialog counts as loading, so the welcome and captcha dialogs do
        // not hold up the wait.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
