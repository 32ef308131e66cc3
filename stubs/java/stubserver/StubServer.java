// Stand-in for the app's back end (ServicePath.WS_BASE_URL, its DNS host, rule files, speed-test image): a small JDK HTTP server with in-memory state seeded from stubs/data.json.
package stubserver;

import com.evtatix.encryption.jni.StubCipher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The stub back end. Start: {@code java -cp target/classes:<gson.jar> stubserver.StubServer [port]}
 * (default 8765), or {@link #startInProcess()} from tests (free port, sets the system property
 * {@code speedin.server} that the app reads for its base URLs).
 *
 * <p>Wire format of the app's API (HttpApiClient.postRequest): POST body = the app's params as JSON,
 * encrypted by StubCipher (the JNI stand-ins' cipher), gzipped first when the URL carries "?gzip";
 * reply 200 with {"status":..,"msg":..,"fields":{..}} encrypted the same way.
 *
 * <p>Adding an area's endpoints, one file per area:
 * <ol>
 * <li>write {@code stubserver/<Area>Api.java}: {@code public class <Area>Api implements StubServer.Api}
 *     with a public no-arg constructor; in {@code register(StubServer s)} call
 *     {@code s.handle("v4/x/y.do", r -> ...)} for the app's encrypted API (return
 *     {@code StubServer.ok(fields)}, {@code StubServer.reply(status, msg, fields)} or
 *     {@code r.refuse(status, msg)}), or {@code s.handleRaw("path", r -> Raw.text(..))} for plain
 *     requests (files, images, other encodings; any method);</li>
 * <li>its class name must be in {@link #AREAS}: the areas' names are there already (a missing
 *     class is skipped); another name is one line there;</li>
 * <li>its seed data is its own top-level section of stubs/data.json, read with
 *     {@code s.section("<name>")}.</li>
 * </ol>
 * Users and sessions are shared: {@code s.accounts} ({@link Accounts}); a request without the
 * current session is answered {@code r.loggedOut()}. Handlers run one at a time
 * (synchronized on the server), so area state needs no locking. Print verification codes and
 * refusals with {@link #log(String)} (refuse() does it itself).
 */
public class StubServer {

    /** The area classes, in registration order. */
    static final String[] AREAS = {"CoreApi", "LoginApi", "LineApi", "UserApi", "MessageApi", "VipApi", "PayApi", "AdApi"};

    public interface Api {
        void register(StubServer s);
    }

    /** An endpoint of the app's encrypted API: r.params holds the decrypted request JSON. */
    public interface Handler {
        JsonObject handle(Request r) throws Exception;
    }

    /** A plain endpoint: answers bytes as they are. */
    public interface RawHandler {
        Raw handle(Request r) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Accounts accounts;
    /** Server start; seed data with relative times counts from here. */
    public final long startTime = System.currentTimeMillis();

    private final JsonObject data;
    private final Map<String, Handler> apis = new HashMap<>();
    private final Map<String, RawHandler> raws = new HashMap<>();
    private HttpServer server;

    private static String inProcessUrl;

    public StubServer() {
        data = readJson("data.json");
        accounts = new Accounts(this, section("users"));
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Api) c.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stub area " + area, e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = new StubServer();
        s.start(port, false);
        System.out.println("Stub server: " + s.baseUrl());
    }

    /**
     * Starts one server per class loader on a free port of 127.0.0.1, points the app at it
     * (system property speedin.server) and returns its base URL. Call it before the app's
     * classes load. Its threads are daemons, so they don't keep the JVM alive.
     */
    public static synchronized String startInProcess() {
        if (inProcessUrl == null) {
            try {
                StubServer s = new StubServer();
                s.start(0, true);
                inProcessUrl = s.baseUrl();
            } catch (Exception e) {
                throw new IllegalStateException("stub server", e);
            }
            System.setProperty("speedin.server", inProcessUrl);
        }
        return inProcessUrl;
    }

    /** daemon: whether the server's threads leave the JVM free to end (in-process use). */
    public void start(int port, boolean daemon) throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(daemon);
        starter.start();
        starter.join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** path without the leading "/", e.g. "v4/user/login.do". */
    public void handle(String path, Handler h) {
        apis.put(path, h);
    }

    public void handleRaw(String path, RawHandler h) {
        raws.put(path, h);
    }

    /** A top-level section of stubs/data.json (empty when absent). */
    public JsonObject section(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A JSON array of o (empty when absent). */
    public static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The image as PNG bytes. */
    public static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static void log(String msg) {
        System.out.println("[stub server] " + msg);
    }

    public static JsonObject reply(int status, String msg, Object fields) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("fields", fields == null ? new JsonObject() : fields instanceof JsonElement ? (JsonElement) fields : GSON.toJsonTree(fields));
        return o;
    }

    public static JsonObject ok(Object fields) {
        return reply(1, "ok", fields);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + server.getAddress().getPort();
            }
            Request r = new Request(path, query, host);
            RawHandler raw = raws.get(path);
            Handler api = apis.get(path);
            if (raw != null) {
                Raw out;
                synchronized (this) {
                    out = raw.handle(r);
                }
                send(ex, out.code, out.type, out.body);
            } else if (api != null) {
                // The app decides by url.contains("?gzip") for both directions.
                boolean gzip = query != null && query.contains("gzip");
                String json = StubCipher.decrypt(new String(body, StandardCharsets.UTF_8), gzip);
                if (json.isEmpty()) {
                    log("refused " + path + ": the body is not the cipher's text");
                    send(ex, 400, "text/plain", "bad body".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                r.params = JsonParser.parseString(json).getAsJsonObject();
                JsonObject out;
                synchronized (this) {
                    out = api.handle(r);
                }
                send(ex, 200, "text/plain; charset=utf-8", StubCipher.encrypt(GSON.toJson(out), gzip).getBytes(StandardCharsets.UTF_8));
            } else {
                log("no endpoint for " + ex.getRequestMethod() + " /" + path);
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** stubs/<name>, parsed: the data file (data.json) or another file of stubs/ such as an area's own. */
    static JsonObject readJson(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(stubFile(name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * stubs/<name> from the working directory or one above it; -Dspeedin.stubdata=<file> overrides
     * data.json, and the other files are then read beside it.
     */
    private static File stubFile(String name) {
        String given = System.getProperty("speedin.stubdata");
        if (given != null) {
            File data = new File(given).getAbsoluteFile();
            return name.equals("data.json") ? data : new File(data.getParentFile(), name);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/" + name);
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/" + name + " not found from " + new File("").getAbsolutePath());
    }

    public static final class Request {
        public final String path;
        /** Raw query string or null. */
        public final String query;
        /** The Host header: host:port by which the app reached this server. */
        public final String host;
        /** The decrypted request JSON (API endpoints only). */
        public JsonObject params = new JsonObject();

        Request(String path, String query, String host) {
            this.path = path;
            this.query = query;
            this.host = host;
        }

        /** The host name alone (no port). */
        public String hostName() {
            int colon = host.lastIndexOf(':');
            return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
        }

        /** "http://host:port/": the base URL the app used. */
        public String baseUrl() {
            return "http://" + host + "/";
        }

        /** A request param as text; "" when absent or null. */
        public String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A numeric request param (sent as number or text); def when absent or not a number. */
        public long lng(String name, long def) {
            try {
                return Long.parseLong(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A refusal in the app's reply format, printed on the console. */
        public JsonObject refuse(int status, String msg) {
            log("refused " + path + " (" + status + "): " + msg);
            return reply(status, msg, null);
        }

        /** The refusal of a request whose session is not the account's current one: -5, which logs the app out. */
        public JsonObject loggedOut() {
            return refuse(-5, "Your account was logged in elsewhere, please log in again.");
        }
    }

    public static final class Raw {
        public final int code;
        public final String type;
        public final byte[] body;

        public Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Raw text(String text) {
            return new Raw(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Raw png(byte[] png) {
            return new Raw(200, "image/png", png);
        }

        /** A page showing a title and a paragraph. */
        public static Raw html(String title, String text) {
            return new Raw(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }
}
