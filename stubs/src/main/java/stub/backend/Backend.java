// Stands in for the company's backend: an HTTP server on loopback with sessions, routing and the system calls.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stub.backend.Data.map;

public class Backend {
    interface Route { Object handle(Req r) throws Exception; }

    /** A raw reply: the bytes and their content type. */
    static final class Raw {
        final byte[] body; final String type;
        Raw(byte[] body, String type) { this.body = body; this.type = type; }
    }

    /** One request: its merged query and body parameters and the session's user. */
    static final class Req {
        final Map<String, List<String>> params;
        final Data.User user;
        final String base;

        Req(Map<String, List<String>> params, Data.User user, String base) {
            this.params = params; this.user = user; this.base = base;
        }

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The first value of key that sets a filter: not null, "" or "-1". */
        String f(String key) {
            List<String> v = params.get(key);
            if (v != null) for (String s : v) if (s != null && !s.trim().isEmpty() && !s.trim().equals("-1")) return s.trim();
            return null;
        }

        int num(String key, int dflt) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (Exception e) {
                return dflt;
            }
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String COOKIE = "JSESSIONID";

    private final Data data = new Data();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] apk;
    private HttpServer server;
    private ExecutorService pool;

    private Backend() {
        apk = ("stand-in package " + latest() + " built " + Data.fmt(data.loaded) + "\n").getBytes(StandardCharsets.UTF_8);
        routes.put("system/login", this::login);
        routes.put("user/changepasswordapp", this::changePassword);
        routes.put("api/business/appversion/islatestversion", this::latestVersion);
        routes.put("download/app.apk", r -> new Raw(apk, "application/vnd.android.package-archive"));
        new Apply(data).routes(routes);
        new Fleet(data).routes(routes);
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free one), with fresh data from seed.json. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + b.port() + "/");
        new CountDownLatch(1).await();
    }

    // ---- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8, false);
            path = path.replaceAll("^/+", "").toLowerCase();
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8, params);
            readBody(ex, params);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            Object reply;
            synchronized (data) {
                Data.User user = sessionUser(ex);
                Route route = routes.get(path);
                if (route == null && path.startsWith("upload/") && data.attachments.containsKey(path.substring(7))) {
                    reply = new Raw(data.attachments.get(path.substring(7)), "image/jpeg");
                } else if (route == null) {
                    send(ex, 404, new Raw(new byte[0], "text/plain"));
                    return;
                } else if (user == null && !isPublic(path)) {
                    send(ex, 401, json(map("code", 0, "message", "未登录", "info", "未登录")));
                    return;
                } else {
                    reply = route.handle(new Req(params, user, base));
                    Object who = reply instanceof Map ? ((Map<?, ?>) reply).remove("session") : null;
                    if (who instanceof Data.User) {
                        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                        sessions.put(sid, ((Data.User) who).U_ID);
                        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
                    }
                }
            }
            if (reply == null) send(ex, 404, new Raw(new byte[0], "text/plain"));
            else send(ex, 200, reply instanceof Raw ? (Raw) reply : json(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, json(map("code", 0, "message", String.valueOf(e))));
        }
    }

    private static boolean isPublic(String path) {
        return path.equals("system/login") || path.equals("api/business/appversion/islatestversion") || path.equals("download/app.apk");
    }

    private Data.User sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String line : cookies) for (String c : line.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return data.user(sessions.get(kv[1]));
        }
        return null;
    }

    private static Raw json(Object o) {
        return new Raw(GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void send(HttpExchange ex, int status, Raw r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static void readBody(HttpExchange ex, Map<String, List<String>> params) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        if (buf.size() == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        Charset cs = StandardCharsets.UTF_8;
        int at = type.indexOf("charset=");
        if (at >= 0) cs = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
        String text = new String(buf.toByteArray(), cs);
        if (type.contains("json") || text.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                add(params, e.getKey(), e.getValue().isJsonNull() ? null
                        : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            parseForm(new String(buf.toByteArray(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1, cs, params);
        }
    }

    /** Splits k=v&k2 (a key without "=" is null); text holds the raw bytes as chars of charset raw. */
    private static void parseForm(String text, Charset raw, Charset cs, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            add(params, decode(new String(k.getBytes(raw), StandardCharsets.ISO_8859_1), cs, true),
                    eq < 0 ? null : decode(new String(pair.substring(eq + 1).getBytes(raw), StandardCharsets.ISO_8859_1), cs, true));
        }
    }

    private static void add(Map<String, List<String>> params, String k, String v) {
        List<String> l = params.get(k);
        if (l == null) params.put(k, l = new ArrayList<>());
        l.add(v);
    }

    /** Percent-decodes text whose chars are single bytes; bytes not escaped pass as they are (raw UTF-8). */
    private static String decode(String text, Charset cs, boolean plus) {
        byte[] in = text.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(plus && in[i] == '+' ? ' ' : in[i]);
            }
        }
        return new String(out.toByteArray(), cs);
    }

    private static int hex(byte b) { return Character.digit((char) b, 16); }

    // ---- system

    private Object login(Req r) {
        Data.User u = data.userByLogin(r.p("loginName") == null ? "" : r.p("loginName").trim());
        if (u == null) return map("code", 2, "info", "用户不存在", "data", null);
        if (!u.password.equals(r.p("password") == null ? "" : r.p("password").trim()))
            return map("code", 3, "info", "密码错误", "data", null);
        Data.Company c = data.company(u.RC_ID);
        List<Object> funs = new ArrayList<>();
        for (String f : u.funList) funs.add(map("name", f));
        Map<String, Object> user = map("U_ID", u.U_ID, "U_NICK", u.U_NICK, "RC_ID", u.RC_ID, "RC_NAME", c.RC_NAME,
                "RC_TYPE", c.RC_TYPE, "CD_ID", u.CD_ID == null ? "" : u.CD_ID, "CD_NAME", data.deptName(u.CD_ID));
        return map("code", 200, "info", "登录成功", "data", map("br_User", user, "funList", funs), "session", u);
    }

    private Object changePassword(Req r) {
        String pw = r.p("password");
        if (pw == null || pw.trim().isEmpty()) return map("success", false);
        r.user.password = pw.trim();
        return map("success", true);
    }

    private String latest() {
        String latest = "0";
        for (Data.Version v : data.seed.appVersions)
            if (Data.compareVersions(v.version, latest) > 0) latest = v.version;
        return latest;
    }

    private Object latestVersion(Req r) {
        String sent = r.p("version"), latest = latest();
        boolean known = sent != null && !sent.trim().isEmpty();
        return map("code", known ? 1 : 0, "message", known ? "" : "缺少版本号",
                "aaData", map("needUpdate", known && Data.compareVersions(latest, sent.trim()) > 0,
                        "version", latest, "url", r.base + "download/app.apk"));
    }

    static Map<String, Object> result(boolean ok, String message) { return map("code", ok ? 1 : 0, "message", message); }

    /** A list reply: rows [iDisplayStart, iDisplayLength), where iDisplayLength is an exclusive end index. */
    static Map<String, Object> page(List<?> rows, Req r) {
        int from = Math.max(0, Math.min(r.num("iDisplayStart", 0), rows.size()));
        int to = Math.max(from, Math.min(r.num("iDisplayLength", rows.size()), rows.size()));
        return map("iTotalRecords", rows.size(), "aaData", new ArrayList<>(rows.subList(from, to)));
    }

    static List<String> list(String... s) { return new ArrayList<>(Arrays.asList(s)); }
}
