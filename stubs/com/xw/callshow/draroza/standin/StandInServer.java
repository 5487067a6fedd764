// Stand-in for the remote hosts (video provider, app backend, phone-number area service) so the app runs on this machine.
// One HTTP server on 127.0.0.1 answers every route of the three hosts; data comes from the resource folder standin/
// (classpath first, then stubs/standin/ relative to the working directory). Run: java -cp ... StandInServer [port].
package com.xw.callshow.draroza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final List<String> FEEDBACK = new ArrayList<>();
    private static volatile String versionOverride;

    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            });
            StandInServer me = new StandInServer(s, pool);
            s.createContext("/", me::handle);
            s.setExecutor(pool);
            s.start();
            return me;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Overrides versionId of the served version info (null = back to -Dstandin.version or version.json). */
    public static void setVersion(String versionId) {
        versionOverride = versionId;
    }

    /** Feedback bodies received so far, one JSON string each. */
    public static List<String> feedbackReceived() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    public static void clearFeedback() {
        synchronized (FEEDBACK) {
            FEEDBACK.clear();
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String m = ex.getRequestMethod();
            boolean get = "GET".equals(m);
            boolean post = "POST".equals(m);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = base(ex);
            if (get && path.equals("/p/q_col_sub")) {
                json(ex, colSub(q.get("id")));
            } else if (get && path.equals("/p/q_colres_vr")) {
                json(ex, colRes(q, base));
            } else if (get && path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (get && path.equals("/phonearea.php")) {
                json(ex, area(q.get("number")));
            } else if (post && path.equals("/ntyyap/agmbrv/configInfo/list.json")) {
                json(ex, config(body(ex), base));
            } else if (post && path.equals("/ntyyap/agmbrv/protocol/config/getConfig.json")) {
                json(ex, protocols(base));
            } else if (post && path.equals("/ntyyap/agmbrv/feedback/add.json")) {
                json(ex, feedback(body(ex)));
            } else if (get && path.matches("/agreement/[a-z]+\\.html")) {
                send(ex, "text/html; charset=utf-8", read("agreement/" + path.substring(11)));
            } else {
                send(ex, null, null);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    // ---- routes ----

    private static JsonObject colSub(String id) throws IOException {
        JsonObject node = find(readJson("columns.json"), id);
        if (node == null) {
            node = new JsonObject();
            node.addProperty("id", id == null ? "" : id);
            node.addProperty("name", "");
        }
        JsonObject out = new JsonObject();
        out.addProperty("retcode", "0");
        out.add("data", col(node));
        return out;
    }

    private static JsonObject find(JsonObject n, String id) {
        if (id != null && id.equals(str(n, "id"))) {
            return n;
        }
        if (n.has("cols")) {
            for (JsonElement c : n.getAsJsonArray("cols")) {
                JsonObject hit = find(c.getAsJsonObject(), id);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Copy with only id, name and cols (always an array, empty for leaves). */
    private static JsonObject col(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(n, "id"));
        o.addProperty("name", str(n, "name"));
        JsonArray cols = new JsonArray();
        if (n.has("cols")) {
            n.getAsJsonArray("cols").forEach(c -> cols.add(col(c.getAsJsonObject())));
        }
        o.add("cols", cols);
        return o;
    }

    private static JsonObject colRes(Map<String, String> q, String base) throws IOException {
        JsonElement list = readJson("videos.json").get(q.getOrDefault("id", ""));
        JsonArray all = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        int px = Math.max(0, num(q.get("px"), 0));
        int ps = num(q.get("ps"), 10);
        if (ps <= 0) {
            ps = 10;
        }
        int n = all.size();
        int from = (int) Math.min((long) px * ps, n);
        int to = Math.min(from + ps, n);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonArray row = all.get(i).getAsJsonArray();
            String vid = row.get(0).getAsString();
            JsonObject v = new JsonObject();
            v.addProperty("id", vid);
            v.addProperty("nm", row.get(1).getAsString());
            v.addProperty("url", base + "media/" + vid + ".mp4");
            v.addProperty("pvurl", base + "media/" + vid + ".png");
            v.addProperty("duration", "15");
            JsonObject song = new JsonObject();
            song.addProperty("name", row.get(2).getAsString());
            song.addProperty("singer", row.get(3).getAsString());
            v.add("song", song);
            data.add(v);
        }
        JsonObject out = new JsonObject();
        out.addProperty("retcode", "0");
        out.addProperty("total", n);
        out.addProperty("px", String.valueOf(px));
        out.addProperty("more", to < n ? "1" : "0");
        out.add("data", data);
        return out;
    }

    private static void media(HttpExchange ex, String name) throws IOException {
        if (name.matches("v[\\w-]*\\.mp4|sample\\.mp4")) {
            send(ex, "video/mp4", read("media/sample.mp4"));
        } else if (name.matches("[\\w-]+\\.png")) {
            send(ex, "image/png", read("media/cover.png"));
        } else {
            send(ex, null, null);
        }
    }

    private static JsonObject area(String number) throws IOException {
        String d = number == null ? "" : number.replaceAll("\\D", "");
        if (d.length() == 13 && d.startsWith("86")) {
            d = d.substring(2);
        }
        JsonObject table = readJson("phonearea.json");
        JsonElement row = d.length() >= 7 ? table.get(d.substring(0, 7)) : null;
        if (row == null && d.length() >= 3) {
            row = table.get(d.substring(0, 3));
        }
        JsonObject out = new JsonObject();
        if (row == null || !row.isJsonArray()) {
            out.addProperty("code", 1);
            out.add("data", JsonNull.INSTANCE);
            return out;
        }
        JsonArray r = row.getAsJsonArray();
        JsonObject data = new JsonObject();
        data.addProperty("province", r.get(0).getAsString());
        data.addProperty("city", r.get(1).getAsString());
        data.addProperty("sp", r.get(2).getAsString());
        out.addProperty("code", 0);
        out.add("data", data);
        return out;
    }

    private static JsonObject config(String body, String base) throws IOException {
        JsonObject b = parseObject(body);
        String key = b == null ? null : str(b, "configKey");
        if (key == null || key.isEmpty()) {
            return reply(400, "bad request", JsonNull.INSTANCE);
        }
        JsonObject v = readJson("version.json");
        v.remove("_comment");
        String over = versionOverride != null ? versionOverride : System.getProperty("standin.version");
        if (over != null && !over.isEmpty()) {
            v.addProperty("versionId", over);
        }
        String dl = str(v, "downloadUrl");
        if (dl != null && !dl.startsWith("http")) {
            v.addProperty("downloadUrl", base + dl);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", 1);
        d.addProperty("appSource", str(b, "appSource"));
        d.addProperty("configKey", key);
        d.addProperty("status", 1);
        d.addProperty("configValue", v.toString());
        return reply(200, "ok", d);
    }

    private static JsonObject protocols(String base) {
        String[][] rows = {{"1", "privacy"}, {"2", "user"}, {"7", "sdk"}, {"8", "detail"}};
        JsonArray data = new JsonArray();
        for (String[] r : rows) {
            JsonObject p = new JsonObject();
            p.addProperty("protocolType", Integer.parseInt(r[0]));
            p.addProperty("protocolUrl", base + "agreement/" + r[1] + ".html");
            data.add(p);
        }
        return reply(200, "ok", data);
    }

    private static JsonObject feedback(String body) throws IOException {
        JsonObject b = parseObject(body);
        if (b == null) {
            return reply(400, "bad request", JsonNull.INSTANCE);
        }
        String content = str(b, "content");
        if (content == null || content.trim().isEmpty()) {
            return reply(400, "content is empty", JsonNull.INSTANCE);
        }
        String line = b.toString();
        synchronized (FEEDBACK) {
            FEEDBACK.add(line);
            String file = System.getProperty("standin.feedback");
            if (file != null && !file.isEmpty()) {
                Files.writeString(Path.of(file), line + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        return reply(200, "ok", new JsonPrimitive("提交成功"));
    }

    // ---- helpers ----

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static int num(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Reads standin/name from the classpath, else stubs/standin/name from the working directory; null if absent. */
    static byte[] read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        Path p = Path.of("stubs", "standin", name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    private static JsonObject readJson(String name) throws IOException {
        byte[] b = read(name);
        if (b == null) {
            throw new IOException("missing stand-in data " + name);
        }
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && host.matches("[\\w.\\-]+(:\\d+)?|\\[[0-9a-fA-F:.]+\\](:\\d+)?")
                ? "http://" + host + "/" : baseUrl();
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends 200 with the bytes, or 404 when bytes is null. */
    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        int code = bytes == null ? 404 : 200;
        if (bytes == null) {
            bytes = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
