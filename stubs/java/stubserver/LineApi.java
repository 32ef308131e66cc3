// Stand-in for the back end's VPN endpoints: lines and groups, their rule files, and the connect authority (authKey).
package stubserver;

import com.evtatix.encryption.jni.StubCipher;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/**
 * data.json "vpn": {"groups": [{groupId, groupName, groupDesc, vip}], "lines": [VpnLine fields,
 * with ruleUrl/defaultRuleUrl relative to this server], "rules": {name: V2Ray config template}}.
 * Lines get this server's host; a group's privilege is 1 when it is free or the user is VIP. Rule
 * templates are served as plain text at "rules/<name>", with the placeholders that
 * V2rayUtils.connect fills (${address} ${port} ${userId} ${token} ${method} ${password} ${os}).
 * The lines' latency probe (VpnLineManager: NetPinger.pingTcp to the line's host on port 61002,
 * after the system ping) is answered by a loopback listener on that port.
 */
public class LineApi implements StubServer.Api {

    private static final long DAY = 24L * 3600 * 1000;
    /** The port VpnLineManager's TCP probe connects to on every line's host. */
    private static final int PROBE_PORT = 61002;
    private static ServerSocket probe;

    @Override
    public void register(StubServer s) {
        JsonObject vpn = s.section("vpn");
        Accounts accounts = s.accounts;
        openProbePort();

        s.handle("v4/invpn/getLines.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            boolean vip = accounts.isVip(a);
            JsonArray groups = new JsonArray();
            for (JsonElement e : StubServer.array(vpn, "groups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                boolean vipGroup = g.has("vip") && g.remove("vip").getAsBoolean();
                g.addProperty("privilege", !vipGroup || vip ? 1 : 0);
                groups.add(g);
            }
            JsonArray lines = new JsonArray();
            for (JsonElement e : StubServer.array(vpn, "lines")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.addProperty("host", r.hostName());
                for (String key : new String[]{"ruleUrl", "defaultRuleUrl"}) {
                    if (l.has(key)) {
                        l.addProperty(key, r.baseUrl() + l.get(key).getAsString());
                    }
                }
                if (!l.has("os")) {
                    l.addProperty("os", "android");
                }
                if (!l.has("updateTime")) {
                    l.addProperty("updateTime", s.startTime);
                }
                lines.add(l);
            }
            JsonObject f = new JsonObject();
            f.add("lines", lines);
            f.add("groups", groups);
            return StubServer.ok(f);
        });

        s.handle("v4/invpn/getAuthority.do", r -> {
            Accounts.Account a = accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            return StubServer.ok(authority(a.userId, a.token, System.currentTimeMillis() + DAY));
        });

        s.handle("v4/invpn/getFreeAuthority.do", r -> {
            String mac = r.str("mac");
            if (mac.isEmpty()) {
                return r.refuse(-1, "No device address given");
            }
            return StubServer.ok(authority(0, "free-" + Integer.toHexString(mac.hashCode()), System.currentTimeMillis() + DAY));
        });

        JsonObject rules = vpn.has("rules") ? vpn.getAsJsonObject("rules") : new JsonObject();
        for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
            String text = new GsonBuilder().setPrettyPrinting().create().toJson(rule.getValue());
            s.handleRaw("rules/" + rule.getKey(), r -> StubServer.Raw.text(text));
        }
    }

    /**
     * Accepts and closes connections: the probe times the connect alone. Opened once; when the
     * port is taken (another stub server runs) the probes reach that one or time out.
     */
    private static synchronized void openProbePort() {
        if (probe != null) {
            return;
        }
        try {
            probe = new ServerSocket(PROBE_PORT, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            StubServer.log("line probe port " + PROBE_PORT + " not opened: " + e.getMessage());
            return;
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket ignored = probe.accept()) {
                    // connected: nothing to answer
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-line-probe");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The connect authority (entity.ConnectParam's fields). authKey is the Params JSON that
     * V2rayUtils.connect decrypts with the inesdk JNI (flag false): the user id for ${userId}.
     */
    private static JsonObject authority(long userId, String token, long expireTime) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("token", token);
        params.addProperty("expireTime", expireTime);
        JsonObject f = new JsonObject();
        f.addProperty("authKey", StubCipher.encrypt(params.toString(), false));
        f.addProperty("token", token);
        f.addProperty("expireTime", expireTime);
        return f;
    }
}
