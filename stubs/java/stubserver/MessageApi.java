// Stand-in for the back end's message endpoints: the paged message list and one message by id (marked read for the user).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * data.json "messages": {"list": [{"messageId", "title", "content", "url" (optional; a relative
 * url is a page of this server showing the message), "type" (1 = for those not logged in, 2 = for
 * users), "userId" (optional: that user only), "hoursAgo" (createTime before the server's start)}]},
 * newest first. Requests: type 2 with userId and token (refused -5 when the session is not the
 * current one), type 1 without a user; each sees the messages of its type. The list: page (from 1)
 * and pageSize; an empty first page is status 1 with an empty list (the seed has none for
 * free@example.com), a page past the end status 0.
 */
public class MessageApi implements StubServer.Api {

    private static final long HOUR = 3600L * 1000;

    /** userId -> ids of the messages that user has read (read.do). */
    private final Map<Long, Set<Integer>> readByUser = new HashMap<>();

    @Override
    public void register(StubServer s) {
        JsonArray seed = StubServer.array(s.section("messages"), "list");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : seed) {
            JsonObject m = e.getAsJsonObject();
            String url = m.has("url") ? m.get("url").getAsString() : "";
            if (!url.isEmpty() && !url.contains("://")) {
                s.handleRaw(url, r -> StubServer.Raw.html(m.get("title").getAsString(), m.get("content").getAsString()));
            }
        }

        s.handle("v4/message/query.do", r -> {
            Accounts.Account a = requester(s, r);
            if (a == null && r.lng("type", 0) == 2) {
                return r.loggedOut();
            }
            long page = Math.max(1, r.lng("page", 1));
            long pageSize = r.lng("pageSize", 50);
            if (pageSize <= 0) {
                pageSize = 50;
            }
            List<JsonObject> visible = visible(seed, a);
            long from = (page - 1) * pageSize;
            if (page > 1 && from >= visible.size()) {
                return StubServer.reply(0, "No more messages", null);
            }
            JsonArray list = new JsonArray();
            for (long i = from; i < Math.min(visible.size(), from + pageSize); i++) {
                list.add(message(s, r, format, visible.get((int) i), a));
            }
            JsonObject current = new JsonObject();
            current.addProperty("current", page);
            JsonObject f = new JsonObject();
            f.add("list", list);
            f.add("page", current);
            return StubServer.ok(f);
        });

        // One message by id (ServicePath ReadMessage): fields.list holds it; the user's copy is read.
        s.handle("v4/message/read.do", r -> {
            Accounts.Account a = requester(s, r);
            if (a == null && r.lng("type", 0) == 2) {
                return r.loggedOut();
            }
            long id = r.lng("messageId", 0);
            for (JsonObject m : visible(seed, a)) {
                if (m.get("messageId").getAsLong() == id) {
                    if (a != null) {
                        readByUser.computeIfAbsent(a.userId, k -> new HashSet<>()).add((int) id);
                    }
                    JsonArray list = new JsonArray();
                    list.add(message(s, r, format, m, a));
                    JsonObject f = new JsonObject();
                    f.add("list", list);
                    return StubServer.ok(f);
                }
            }
            return r.refuse(-1, "This message does not exist");
        });
    }

    /** The signed-in user of a type 2 request, else null. */
    private static Accounts.Account requester(StubServer s, StubServer.Request r) {
        return r.lng("type", 0) == 2 ? s.accounts.session(r) : null;
    }

    /** The seed messages the requester may see: type 1 without a user, type 2 for users (userId: that one). */
    private static List<JsonObject> visible(JsonArray seed, Accounts.Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed) {
            JsonObject m = e.getAsJsonObject();
            long type = m.has("type") ? m.get("type").getAsLong() : 1;
            boolean forUser = !m.has("userId") || (a != null && m.get("userId").getAsLong() == a.userId);
            if (type == (a != null ? 2 : 1) && forUser) {
                out.add(m);
            }
        }
        return out;
    }

    /** A message as entity.MessageDetail reads it. */
    private JsonObject message(StubServer s, StubServer.Request r, SimpleDateFormat format, JsonObject m, Accounts.Account a) {
        int id = m.get("messageId").getAsInt();
        String url = m.has("url") ? m.get("url").getAsString() : "";
        JsonObject o = new JsonObject();
        o.addProperty("messageId", id);
        o.addProperty("title", m.get("title").getAsString());
        o.addProperty("content", m.get("content").getAsString());
        long hoursAgo = m.has("hoursAgo") ? m.get("hoursAgo").getAsLong() : 0;
        o.addProperty("createTime", format.format(new Date(s.startTime - hoursAgo * HOUR)));
        o.addProperty("url", url.isEmpty() || url.contains("://") ? url : r.baseUrl() + url);
        o.addProperty("read", a != null && readByUser.getOrDefault(a.userId, new HashSet<>()).contains(id) ? 1 : 0);
        return o;
    }
}
