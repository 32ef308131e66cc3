// Stand-in for the back end's login endpoints: account login, guest (device) session, user refresh, QR-code login, email binding, logout.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * UserLogin, CasualLogin (LoginManager.login's fallback, which creates the device's guest account),
 * Refresh, qrCodeImg / userIdLoginResult (TV login by QR code; a phone confirms it, here a test
 * through {@link #confirmQrLogin}), BindEmail, BoundList and Logout.
 */
public class LoginApi implements StubServer.Api {

    /** buildLoginParams' loginType of the device (guest) login. */
    private static final String GUEST_LOGIN_TYPE = "4";
    /** The message of status 119, a new user's first login. */
    private static final String NEW_USER_WELCOME = "Welcome! Your account is ready.";
    /** How long a login QR code is valid, in ms: LoginActivity compares it with the ms elapsed since it showed the code. */
    static final long QR_EXPIRE_MS = 180_000;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static LoginApi current;

    /** A login QR code: confirmedUserId stays 0 until a phone confirms it. */
    private static final class Qr {
        long issued;
        long confirmedUserId;
    }

    private final Map<String, Qr> qrs = new HashMap<>();
    private String lastTag;
    private StubServer server;

    /**
     * What a phone does when it scans the TV's login code: the account (email and password, as the
     * phone logs in) confirms the tag; null tag = the code issued last. The TV's next
     * userIdLoginResult poll then logs it in. False when the tag is unknown or expired or the
     * account refused.
     */
    public static boolean confirmQrLogin(String tag, String account, String password) {
        LoginApi api = current;
        if (api == null) {
            return false;
        }
        synchronized (api.server) {
            String t = tag != null ? tag : api.lastTag;
            Qr qr = t == null ? null : api.qrs.get(t);
            Accounts.Account a = api.server.accounts.find(account);
            if (qr == null || System.currentTimeMillis() - qr.issued > QR_EXPIRE_MS) {
                StubServer.log("QR confirm refused: unknown or expired tag " + t);
                return false;
            }
            if (a == null || !a.password.equals(password)) {
                StubServer.log("QR confirm refused: wrong account or password for " + account);
                return false;
            }
            qr.confirmedUserId = a.userId;
            StubServer.log("QR tag " + t + " confirmed by " + a.account);
            return true;
        }
    }

    @Override
    public void register(StubServer s) {
        Accounts accounts = s.accounts;
        server = s;
        current = this;

        s.handle("v4/user/login.do", r -> {
            Accounts.Account a = accounts.find(r.str("account"));
            if (a == null) {
                return r.refuse(-1, "No such account: " + r.str("account"));
            }
            return logIn(r, a);
        });

        s.handle("v4/user/guest/session.do", r -> {
            String account = r.str("account");
            Accounts.Account a = accounts.find(account);
            if (a == null) {
                if (!GUEST_LOGIN_TYPE.equals(r.str("loginType")) || account.isEmpty()) {
                    return r.refuse(-1, "No such account: " + account);
                }
                a = accounts.create(account, r.str("password"), 4, true);
                StubServer.log("guest account " + a.userId + " created for " + account);
            }
            return logIn(r, a);
        });

        s.handle("v4/user/refresh.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            return StubServer.ok(accounts.userFields(a));
        });

        // The QR code carries the app's download page ("source", with ${tag}) for this tag.
        s.handle("v4/utils/qrcode.do", r -> {
            String source = r.str("source");
            if (source.isEmpty()) {
                return r.refuse(-1, "No source for the QR code");
            }
            String tag = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            Qr qr = new Qr();
            qr.issued = System.currentTimeMillis();
            qrs.put(tag, qr);
            lastTag = tag;
            JsonObject f = new JsonObject();
            f.addProperty("qrcode", qrPng(source.replace("${tag}", tag)));
            f.addProperty("tag", tag);
            f.addProperty("expire", QR_EXPIRE_MS);
            StubServer.log("QR login tag " + tag + " issued");
            return StubServer.ok(f);
        });

        s.handle("v4/user/userIdLoginResult.do", r -> {
            String tag = r.str("tag");
            Qr qr = qrs.get(tag);
            if (qr == null) {
                return r.refuse(-1, "Unknown QR code " + tag);
            }
            if (System.currentTimeMillis() - qr.issued > QR_EXPIRE_MS) {
                qrs.remove(tag);
                return r.refuse(-1, "The QR code has expired");
            }
            if (qr.confirmedUserId == 0) {
                return StubServer.reply(0, "Waiting for the scan", null);
            }
            qrs.remove(tag);
            Accounts.Account a = accounts.get(qr.confirmedUserId);
            accounts.login(a);
            return StubServer.ok(accounts.userFields(a));
        });

        // Register: the guest account gets an email and its own password.
        s.handle("v4/user/account/bindEmail.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            String email = r.str("newAccount");
            String pwd = r.str("newPassword");
            Accounts.Account other = accounts.find(email);
            if (other != null && other != a) {
                return r.refuse(-1, "This email is already registered");
            }
            if (!a.password.equals(r.str("password"))) {
                return r.refuse(-1, "Wrong password for " + a.account);
            }
            if (!email.contains("@") || pwd.length() < 6 || pwd.length() > 50) {
                return r.refuse(-1, "Invalid email or password");
            }
            a.account = email;
            a.nickname = email;
            a.password = pwd;
            a.guest = false;
            StubServer.log("user " + a.userId + " bound " + email);
            return StubServer.reply(1, "Email bound", null);
        });

        s.handle("v4/user/account/bound/list.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            JsonArray bound = new JsonArray();
            if (!a.guest) {
                JsonObject b = new JsonObject();
                b.addProperty("account", a.account);
                b.addProperty("loginType", a.loginType);
                b.addProperty("nickname", a.nickname);
                bound.add(b);
            }
            JsonObject f = new JsonObject();
            f.add("bound", bound);
            return StubServer.ok(f);
        });

        s.handle("v4/user/logout.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return UserApi.loggedOut(accounts, r);
            }
            a.token = null;
            return StubServer.reply(1, "Logged out", null);
        });
    }

    /** The password checked, a new session; 119 (the app's new-user welcome) on the account's first login. */
    private JsonObject logIn(StubServer.Request r, Accounts.Account a) {
        if (!a.password.equals(r.str("password"))) {
            return r.refuse(-1, "Wrong password for " + a.account);
        }
        server.accounts.login(a);
        if (a.newUser) {
            a.newUser = false;
            return StubServer.reply(119, NEW_USER_WELCOME, server.accounts.userFields(a));
        }
        return StubServer.ok(server.accounts.userFields(a));
    }

    /** The text as a QR code: a PNG, base64. */
    private static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return Base64.getEncoder().encodeToString(StubServer.png(img));
    }
}
