// Stand-in for the back end's account endpoints: forgotten password (mailed code), change password and email, countries, image captcha, SMS code, bind phone.
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * data.json "user": {"countries": [{"name", "prefix", "index"}]}. Codes are printed on the console
 * instead of mailed or texted; the static accessors read them as a mailbox or phone would.
 */
public class UserApi implements StubServer.Api {

    private static final long MAIL_CODE_LIFE = 10 * 60 * 1000L;
    private static final long SMS_CODE_LIFE = 5 * 60 * 1000L;
    private static final long CAPTCHA_LIFE = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long life) {
            this.code = code;
            this.expires = System.currentTimeMillis() + life;
        }

        boolean matches(String given) {
            return System.currentTimeMillis() < expires && code.equalsIgnoreCase(given.trim());
        }
    }

    /** By account (lower case), by "prefix-phone", by captcha key. */
    private static final Map<String, Code> mailCodes = new ConcurrentHashMap<>();
    private static final Map<String, Code> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, Code> captchas = new ConcurrentHashMap<>();
    private static volatile String lastCaptchaKey;

    /** Bound phone ("prefix-phone") -> userId. */
    private final Map<String, Long> phones = new HashMap<>();

    /** The last password-reset code mailed to the account, or null. */
    public static String lastMailCode(String account) {
        Code c = mailCodes.get(account.toLowerCase());
        return c == null ? null : c.code;
    }

    /** The last SMS code sent to +prefix phone, or null. */
    public static String lastSmsCode(String prefix, String phone) {
        Code c = smsCodes.get(prefix + "-" + phone);
        return c == null ? null : c.code;
    }

    /** The code drawn in the last captcha image, or null. */
    public static String lastCaptchaCode() {
        String key = lastCaptchaKey;
        Code c = key == null ? null : captchas.get(key);
        return c == null ? null : c.code;
    }

    @Override
    public void register(StubServer s) {
        Accounts accounts = s.accounts;
        JsonObject user = s.section("user");

        s.handle("v4/user/forgetPassword.do", r -> {
            Accounts.Account a = accounts.find(r.str("account"));
            if (a == null) {
                return r.refuse(-1, "No account with the email " + r.str("account"));
            }
            String code = digits(4);
            mailCodes.put(a.account.toLowerCase(), new Code(code, MAIL_CODE_LIFE));
            StubServer.log("mail to " + a.account + ": your password reset code is " + code + " (10 minutes)");
            return StubServer.ok(null);
        });

        s.handle("v4/user/verificationMail.do", r -> {
            if (!mailCodeMatches(r)) {
                return r.refuse(-1, "Wrong or expired code");
            }
            return StubServer.ok(null);
        });

        s.handle("v4/user/forgetUpdatePassword.do", r -> {
            Accounts.Account a = accounts.find(r.str("account"));
            if (a == null || !mailCodeMatches(r)) {
                return r.refuse(-1, "Wrong or expired code");
            }
            if (!validPassword(r.str("newPassword"))) {
                return r.refuse(-1, "The password must have 6 to 50 characters");
            }
            a.password = r.str("newPassword");
            mailCodes.remove(a.account.toLowerCase());
            StubServer.log("password of " + a.account + " reset");
            return StubServer.ok(null);
        });

        s.handle("v4/user/updatePassword.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return loggedOut(accounts, r);
            }
            if (!a.password.equals(r.str("password"))) {
                return r.refuse(-1, "The old password is wrong");
            }
            if (!validPassword(r.str("newPassword"))) {
                return r.refuse(-1, "The password must have 6 to 50 characters");
            }
            a.password = r.str("newPassword");
            StubServer.log("password of " + a.account + " changed");
            return StubServer.ok(null);
        });

        s.handle("v4/user/changeAccount.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return loggedOut(accounts, r);
            }
            String mail = r.str("newAccount").trim();
            if (!a.password.equals(r.str("password"))) {
                return r.refuse(-1, "Wrong password");
            }
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return r.refuse(-1, "Not an email: " + mail);
            }
            if (mail.equalsIgnoreCase(a.account)) {
                return r.refuse(-1, "That is already your email");
            }
            if (accounts.find(mail) != null) {
                return r.refuse(-1, "The email " + mail + " belongs to another account");
            }
            StubServer.log("email of user " + a.userId + " changed from " + a.account + " to " + mail);
            a.account = mail;
            return StubServer.ok(accounts.userFields(a));
        });

        s.handle("v4/utils/countries.do", r -> {
            JsonObject f = new JsonObject();
            f.add("countries", StubServer.array(user, "countries"));
            return StubServer.ok(f);
        });

        s.handle("v4/utils/imageCode.do", r -> {
            String code = digits(4);
            String key = Long.toHexString(RANDOM.nextLong());
            captchas.put(key, new Code(code, CAPTCHA_LIFE));
            lastCaptchaKey = key;
            StubServer.log("captcha " + key + ": " + code);
            JsonObject f = new JsonObject();
            f.addProperty("key", key);
            f.addProperty("picture", Base64.getEncoder().encodeToString(captchaPng(code)));
            return StubServer.ok(f);
        });

        s.handle("v4/utils/verifyImageCode.do", r -> {
            Code c = captchas.get(r.str("key"));
            if (c == null || !c.matches(r.str("code"))) {
                return r.refuse(-1, "Wrong or expired image code");
            }
            captchas.remove(r.str("key"));
            return StubServer.ok(null);
        });

        s.handle("v4/utils/sendVerifyCode.do", r -> {
            String prefix = r.str("prefix");
            String phone = r.str("phone");
            if (!prefix.matches("\\d{1,4}") || !phone.matches("\\d{5,15}")) {
                return r.refuse(-1, "Not a phone number: +" + prefix + " " + phone);
            }
            String code = digits(6);
            smsCodes.put(prefix + "-" + phone, new Code(code, SMS_CODE_LIFE));
            StubServer.log("SMS to +" + prefix + " " + phone + " (" + r.str("type") + "): your code is " + code + " (5 minutes)");
            return StubServer.ok(null);
        });

        s.handle("v4/user/account/bindPhone.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return loggedOut(accounts, r);
            }
            String phone = r.str("account");
            Code c = smsCodes.get(phone);
            if (c == null || !c.matches(r.str("verifyCode"))) {
                return r.refuse(-1, "Wrong or expired verification code");
            }
            Long owner = phones.get(phone);
            if (owner != null && owner != a.userId) {
                return r.refuse(-1, "This phone is bound to another account");
            }
            smsCodes.remove(phone);
            phones.put(phone, a.userId);
            a.guest = false;
            StubServer.log("phone +" + phone + " bound to user " + a.userId);
            return StubServer.ok(null);
        });
    }

    /** The refusal of a request without the current session: -12 for an unknown user, else -5. */
    static JsonObject loggedOut(Accounts accounts, StubServer.Request r) {
        return accounts.get(r.lng("userId", -1)) == null ? r.refuse(-12, "Please log in again") : r.loggedOut();
    }

    private static boolean mailCodeMatches(StubServer.Request r) {
        Code c = mailCodes.get(r.str("account").toLowerCase());
        return c != null && c.matches(r.str("verificationCode"));
    }

    private static boolean validPassword(String p) {
        return p.length() >= 6 && p.length() <= 50;
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }

    /** Digits 0-9 on a 3x5 grid, one row of three bits per number (left bit first). */
    private static final int[][] GLYPHS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The digits drawn in dark blocks, each a little up or down, over light noise. */
    private static byte[] captchaPng(String code) {
        int scale = 6;
        int w = 24 + code.length() * 4 * scale;
        int h = 5 * scale + 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, RANDOM.nextInt(6) == 0 ? 0xB0B8C8 : 0xF0F0F0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] g = GLYPHS[code.charAt(i) - '0'];
            int left = 12 + i * 4 * scale;
            int top = 4 + RANDOM.nextInt(9);
            int color = 0x202060 + RANDOM.nextInt(0x60) * 0x10000;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((g[row] >> (2 - col) & 1) == 0) {
                        continue;
                    }
                    for (int y = 0; y < scale; y++) {
                        for (int x = 0; x < scale; x++) {
                            img.setRGB(left + col * scale + x, top + row * scale + y, color);
                        }
                    }
                }
            }
        }
        return StubServer.png(img);
    }
}
