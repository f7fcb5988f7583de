// Stand-in for the app's remote server (account service, PHP API, legacy endpoints, downloads) on the loopback address.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One dispatcher for every request the app sends. Any path is accepted; the operation is chosen by
 * (1) the path for downloads (/files/...), legacy names (*.do, *.action) and Retrofit routes (.../Name/params),
 * (2) the form field "action" for the account service, (3) the parameter set for the PHP API ("" route).
 */
public class StubServer {

    private final HttpServer http;
    final Store store;
    private final Account account;
    private final Health health;
    private final Social social;
    private final Legacy legacy;

    private StubServer(HttpServer http, File filesDir) {
        this.http = http;
        this.store = new Store(filesDir);
        this.account = new Account(store);
        this.health = new Health(store);
        this.social = new Social(store, health);
        this.legacy = new Legacy(store, health, social);
    }

    public static StubServer start(int port, File filesDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StubServer s = new StubServer(http, filesDir);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("stub server listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.port() + "/ files "
                + filesDir.getAbsolutePath());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last PIN made for a sign-in of this account (email, or prefix+number), or null. */
    public String lastPin(String account) {
        synchronized (store) {
            return store.lastPin.get(account);
        }
    }

    /** The push token last registered for this user id, or null. */
    public String pushToken(String userId) {
        synchronized (store) {
            String token = null;
            for (JsonObject o : store.pushTokens.values()) {
                if (userId.equals(o.get("userId").getAsString())) {
                    token = o.get("deviceToken").getAsString();
                }
            }
            return token;
        }
    }

    /** The lifestyle entries received for this user id, as JSON text. */
    public List<String> lifestyle(String userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject o : store.lifestyle) {
                if (o.has("userId") && userId.equals(o.get("userId").getAsString())) {
                    out.add(o.toString());
                }
            }
            return out;
        }
    }

    /** The values of one measurement type stored for this user id, oldest first. */
    public List<String> values(String userId, String type) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Meas m : store.meas(Store.toInt(userId), type, 0, Long.MAX_VALUE)) {
                out.add(m.value);
            }
            return out;
        }
    }

    /** The file (ecgVedio, ecgPDF or ppgVedio) uploaded with the newest measurement of that type for this user id, or null. */
    public byte[] file(String userId, String type, String field) {
        synchronized (store) {
            byte[] f = null;
            for (Store.Meas m : store.meas(Store.toInt(userId), type, 0, Long.MAX_VALUE)) {
                f = "ecgPDF".equals(field) ? m.pdf : "ppgVedio".equals(field) ? m.ppg
                        : m.ecgText == null ? null : m.ecgText.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
            return f;
        }
    }

    /** The groupIndex of each sleep segment stored for this user id. */
    public List<String> sleepGroups(String userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Sleep s : store.sleeps) {
                if (s.user == Store.toInt(userId)) {
                    out.add(s.groupIndex);
                }
            }
            return out;
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File files = new File(args.length > 1 ? args[1] : "stubs/server/files");
        start(port, files);
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
        System.out.flush();
    }

    // ---- request model ----

    static class Req {
        String method;
        String path;
        String host;
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, List<String>> headers;
        JsonElement json;

        String get(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null) {
                    return v;
                }
            }
            return null;
        }

        boolean has(String... keys) {
            for (String k : keys) {
                if (!p.containsKey(k)) {
                    return false;
                }
            }
            return true;
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        int userId() {
            return Store.toInt(get("userId", "userID", "UserIDHelo", "userid"));
        }

        /** Local-time offset in ms: time_zone param as sent, else headers time-zone + time-dst, else time_zone header. */
        long tzOffset() {
            String tz = get("time_zone");
            if (tz != null) {
                return Store.toLong(tz);
            }
            if (header("time-zone") != null) {
                return Store.toLong(header("time-zone")) + Store.toLong(header("time-dst"));
            }
            return Store.toLong(header("time_zone"));
        }

        String baseUrl() {
            return "http://" + (host != null ? host : InetAddress.getLoopbackAddress().getHostAddress()) + "/";
        }
    }

    /** A reply: JSON, plain text or bytes. */
    static class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Res json(JsonElement j) {
            Res r = new Res();
            r.body = j.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res text(String s) {
            Res r = new Res();
            r.type = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            synchronized (store) {
                res = dispatch(req);
            }
            log(req.method + " " + req.path + " " + req.p.keySet() + " -> " + res.code + " "
                    + (res.type.startsWith("application/json") ? abbreviate(new String(res.body, StandardCharsets.UTF_8)) : res.body.length + " bytes"));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(Store.obj("statusCode", 500, "success", 0, "message", String.valueOf(e)));
            res.code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.headers = ex.getRequestHeaders();
        r.host = r.header("Host");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, r.p);
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = r.header("Content-Type");
        if (body.length == 0) {
            return r;
        }
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(body, ct, r);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        // JSON when sent as JSON, or untyped and looking like JSON; a form-typed body is a form, as a server reads it
        if (ct == null ? text.startsWith("[") || text.startsWith("{") : ct.toLowerCase().contains("json")) {
            try {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
                return r;
            } catch (Exception ignored) {
                r.json = null;
            }
        }
        form(text, r.p);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** k=v&k=v, URL-encoded or not (HttpTask sends values unencoded); an empty key is kept. */
    static void form(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    r.files.put(name, data);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- dispatch ----

    private Res dispatch(Req r) throws Exception {
        String path = r.path;
        int files = path.indexOf("/files/");
        if (files >= 0) {
            return download(path.substring(files + 7));
        }
        String last = lastSegment(path);
        // legacy names (getURLWithActionNameRead/Write/Login(name) = base + name)
        if (last.endsWith(".do") || last.endsWith(".action")) {
            return legacy.handle(last.substring(0, last.lastIndexOf('.')), r);
        }
        // Retrofit routes: .../<Route>/params
        if ("params".equals(last)) {
            String route = lastSegment(path.substring(0, path.length() - "/params".length()));
            return legacy.handle(route, r);
        }
        if (r.p.containsKey("action")) {
            return Res.json(account.handle(r));
        }
        // GET <php url>/<id>: SOS list + guardian read (user id) or SOS delete (contact id)
        if ("GET".equals(r.method) && r.p.isEmpty() && last.matches("\\d+")) {
            return Res.json(social.byId(Integer.parseInt(last)));
        }
        if (r.json != null && r.json.isJsonArray()) {
            return Res.json(health.fixSleepIndex(r.json.getAsJsonArray()));
        }
        if (r.has("versionCode", "appType")) {
            return Res.json(legacy.version(r));
        }
        if (r.has("userId", "ecgId")) {
            return Res.text(health.ecgWave(r));
        }
        JsonObject o = health.handle(r);
        if (o == null) {
            o = social.handle(r);
        }
        if (o == null) {
            o = account.handleToken(r);
        }
        return Res.json(o);
    }

    static String lastSegment(String path) {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private Res download(String name) throws IOException {
        File f = new File(store.filesDir, URLDecoder.decode(name, "UTF-8"));
        Res r = new Res();
        if (name.contains("..") || !f.isFile()) {
            r.code = 404;
            r.type = "text/plain";
            r.body = new byte[0];
            return r;
        }
        r.type = "application/octet-stream";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }
}
