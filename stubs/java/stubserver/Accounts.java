// Stand-in for the back end's user store: accounts, passwords, sessions and VIP time, seeded from the "users" section of stubs/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared by every area. data.json "users": {"nextUserId": n, "accounts": [{"userId", "account",
 * "password", "loginType", "nickname", "vipDays" (VIP from server start for that many days; 0 =
 * none), "groupId", "groupName" (the VIP group), "newUser" (never logged in yet)}]}.
 */
public class Accounts {

    private static final long DAY = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Account {
        public long userId;
        public String account;
        public String password;
        public int loginType;
        public String nickname;
        /** Created by a guest (device) login. */
        public boolean guest;
        /** Has never logged in: its first login is answered 119, the new-user welcome. */
        public boolean newUser;
        /** The current session; a new login replaces it, so older sessions are refused (-5). */
        public String token;
        public long vipStart;
        public long vipEnd;
        public long groupId;
        public String groupName;
    }

    private final Map<Long, Account> byId = new LinkedHashMap<>();
    private long nextUserId;

    Accounts(StubServer server, JsonObject section) {
        nextUserId = section.has("nextUserId") ? section.get("nextUserId").getAsLong() : 100000;
        JsonArray list = section.has("accounts") ? section.getAsJsonArray("accounts") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Account a = StubServer.GSON.fromJson(o, Account.class);
            long days = o.has("vipDays") ? o.get("vipDays").getAsLong() : 0;
            if (days > 0) {
                a.vipStart = server.startTime;
                a.vipEnd = server.startTime + days * DAY;
            }
            byId.put(a.userId, a);
            nextUserId = Math.max(nextUserId, a.userId + 1);
        }
    }

    public Account get(long userId) {
        return byId.get(userId);
    }

    /** By account name (email), ignoring case; null when unknown. */
    public Account find(String account) {
        for (Account a : byId.values()) {
            if (a.account != null && a.account.equalsIgnoreCase(account)) {
                return a;
            }
        }
        return null;
    }

    public Account create(String account, String password, int loginType, boolean guest) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.account = account;
        a.password = password;
        a.loginType = loginType;
        a.guest = guest;
        a.newUser = true;
        a.nickname = account;
        byId.put(a.userId, a);
        return a;
    }

    /** Starts a new session for the account and returns its token. */
    public String login(Account a) {
        a.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        return a.token;
    }

    /** The account whose current session the request's userId and token name, else null. */
    public Account session(StubServer.Request r) {
        Account a = byId.get(r.lng("userId", -1));
        return a != null && a.token != null && a.token.equals(r.str("token")) ? a : null;
    }

    public boolean isVip(Account a) {
        return a.vipEnd > System.currentTimeMillis();
    }

    /** The user fields of login and refresh replies (what AuthUtils.saveUserInfo reads). */
    public JsonObject userFields(Account a) {
        boolean vip = isVip(a);
        JsonObject f = new JsonObject();
        f.addProperty("userId", a.userId);
        f.addProperty("account", a.account);
        f.addProperty("nickname", a.nickname);
        f.addProperty("loginType", a.loginType);
        f.addProperty("token", a.token);
        f.addProperty("isVip", vip);
        f.addProperty("vipStartTime", vip ? a.vipStart : 0);
        f.addProperty("vipEndTime", vip ? a.vipEnd : 0);
        f.addProperty("groupId", vip ? a.groupId : 0);
        f.addProperty("groupName", vip ? a.groupName : "");
        JsonArray groups = new JsonArray();
        if (vip) {
            JsonObject g = new JsonObject();
            g.addProperty("groupId", a.groupId);
            g.addProperty("groupName", a.groupName);
            g.addProperty("start", a.vipStart);
            g.addProperty("end", a.vipEnd);
            groups.add(g);
        }
        f.add("vipGroups", groups);
        return f;
    }
}
