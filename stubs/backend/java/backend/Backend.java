// Part of the backend stand-in for this project: the HTTPS server that answers the app's requests
// from a JSON data file (core: server, routing, parsing, replies, auth, data). Areas add their routes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTPS server on port 443 of -Dbackend.ip, and every request goes through dispatch.
 * Dispatch strips trailing slashes and merges the query, form or flat JSON body parameters into
 * Req.params. It then finds the user from a Bearer token and picks the first registered route
 * whose method, segment count and fixed segments match. Finally it turns the handler's result, a
 * thrown Fail or any other exception (500) into the reply. All data lives in one JSONObject loaded
 * by reset, which also re-registers every area's routes; handlers run inside synchronized(this),
 * so requests share that object one at a time. A path with no route answers 404, and an /api/ path
 * outside the four open ones answers 401 when no user is signed in. start keeps one instance per
 * JVM, first stopping any earlier server recorded in the backend.live system property.
 */
public class Backend {

    public interface Handler {
        /** Returns a JSONObject or JSONArray (JSON), a String (HTML) or a byte[] (an image), sent with status 200. */
        Object handle(Req r) throws Exception;
    }

    public static class Req {
        public final String method, path;
        public JSONObject user;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
        }

        /** A path, query, form or JSON body parameter, "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String ip() {
            return ex.getRemoteAddress().getAddress().getHostAddress();
        }
    }

    static class Fail extends RuntimeException {
        final int code;
        final JSONObject body;

        Fail(int code, JSONObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final List<String> OPEN = Arrays.asList("/api/login", "/api/register",
            "/api/check_maintenance", "/api/check_version");
    private static Backend instance;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private String named = "";
    private final Runnable stopper;
    private JSONObject db;

    /** Starts the stand-in once per JVM (again if another class loader's copy took the port). */
    public static synchronized Backend start() {
        Object live = System.getProperties().get("backend.live");
        if (instance == null || live != instance.stopper) {
            if (live instanceof Runnable) {
                ((Runnable) live).run();
            }
            try {
                instance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in: " + e, e);
            }
            System.getProperties().put("backend.live", instance.stopper);
        }
        return instance;
    }

    private Backend() throws Exception {
        reset();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::dispatch);
        server.start();
        stopper = () -> server.stop(0);
    }

    /** Reloads the data file named by -Dbackend.data, dropping sign-ins, gateway orders, uploads and replaced routes. */
    public synchronized void reset() {
        routes.clear();
        Accounts.routes(this);
        Merchants.routes(this);
        Payments.routes(this);
        History.routes(this);
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"))), StandardCharsets.UTF_8);
            db = new JSONObject(text);
            named = text.replace("\\/", "/");
            uploads.clear();
            db.put("tokens", new JSONObject()).put("orders", new JSONObject());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend data: " + e, e);
        }
    }

    /** Adds or replaces the route for a method and a path, where {name} matches one path segment. */
    public synchronized void handle(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            Req r = new Req(ex, path);
            parse(r.params, ex.getRequestURI().getRawQuery());
            byte[] in = read(ex.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.params.put(k, json.optString(k));
                }
            } else {
                parse(r.params, body);
            }
            Object o;
            synchronized (this) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String id = auth != null && auth.startsWith("Bearer ") ? db.getJSONObject("tokens").optString(auth.substring(7)) : "";
                r.user = id.isEmpty() ? null : find("users", "id", id);
                Handler h = route(r);
                if (h == null) {
                    throw fail(404, "Not found.");
                }
                if (r.path.startsWith("/api/") && !OPEN.contains(r.path) && r.user == null) {
                    throw new Fail(401, obj("message", "Unauthenticated."));
                }
                o = h.handle(r);
            }
            if (o instanceof byte[]) {
                out = (byte[]) o;
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
                type = type == null ? "application/octet-stream" : type;
            } else {
                type = o instanceof String ? "text/html; charset=utf-8" : type;
                out = String.valueOf(o).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler route(Req r) {
        String[] segs = r.path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] k = e.getKey().split(" ", 2);
            String[] ps = k[1].split("/");
            if (!k[0].equals(r.method) || ps.length != segs.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < ps.length && ok; i++) {
                if (ps[i].startsWith("{")) {
                    vars.put(ps[i].substring(1, ps[i].length() - 1), segs[i]);
                } else {
                    ok = ps[i].equals(segs[i]);
                }
            }
            if (ok) {
                r.params.putAll(vars);
                return e.getValue();
            }
        }
        return null;
    }

    private static void parse(Map<String, String> into, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- data helpers for the areas ----

    public JSONObject settings() throws JSONException {
        return db.getJSONObject("settings");
    }

    /** A top-level list of the data, created empty when the file has none. */
    JSONArray list(String key) throws JSONException {
        JSONArray a = db.optJSONArray(key);
        if (a == null) {
            db.put(key, a = new JSONArray());
        }
        return a;
    }

    JSONObject find(String list, String field, String value) throws JSONException {
        for (JSONObject o : each(list(list))) {
            if (o.optString(field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    JSONObject merchant(String id) throws JSONException {
        JSONObject m = find("merchants", "id", id);
        if (m == null) {
            throw fail(404, "The selected merchant is invalid.", "salesperson_id");
        }
        return m;
    }

    JSONObject orders() throws JSONException {
        return db.getJSONObject("orders");
    }

    /** Keeps an uploaded Base64 image under this name and returns the address that serves its bytes. */
    String keep(String name, String base64) {
        uploads.put(name, Base64.getMimeDecoder().decode(base64));
        return "https://merchant-api.example/images/" + name;
    }

    /** An uploaded image's bytes, or null for a name the data file gives; any other name is not found. */
    byte[] image(String name) throws JSONException {
        if (!uploads.containsKey(name) && !named.contains("/images/" + name + "\"")) {
            throw fail(404, "Not found.");
        }
        return uploads.get(name);
    }

    String signIn(JSONObject user) throws JSONException {
        String token = token();
        db.getJSONObject("tokens").put(token, user.optString("id"));
        return token;
    }

    /** The whole list when no page parameter is sent, else {current_page, last_page, data} of that page. */
    Object paged(Req r, JSONArray all) throws JSONException {
        if (r.p("page").isEmpty()) {
            return all;
        }
        int size = settings().optInt("page_size", 10), page;
        try {
            page = Math.max(1, Integer.parseInt(r.p("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            data.put(all.get(i));
        }
        return obj("current_page", page, "last_page", Math.max(1, (all.length() + size - 1) / size), "data", data);
    }

    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** o[key] as an array, created empty when absent. */
    static JSONArray arr(JSONObject o, String key) throws JSONException {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            o.put(key, a = new JSONArray());
        }
        return a;
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** An error reply: the message under "message", "err_msg" and any further keys the app reads. */
    public static Fail fail(int code, String message, String... keys) throws JSONException {
        JSONObject body = obj("message", message, "err_msg", message);
        for (String k : keys) {
            body.put(k, message);
        }
        return new Fail(code, body);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** Lowercase hex SHA-512 of the UTF-8 text, without leading zeros. */
    static String sha512(String text) throws Exception {
        return new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body style=\"font-family:sans-serif;padding:16px\"><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
