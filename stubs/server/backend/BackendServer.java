package backend;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the real one cannot be had here): a small HTTP server on this machine that
 * serves the paths the app calls under AppConfig.HOST_URL ({@link #hostUrl()}) and AppConfig.SHOP_URL
 * ({@link #shopUrl()}). It keeps its data in memory and computes each answer from the requests it got.
 *
 * Envelope: every answer is {"code":0,"message":"","data":...}; an error is {"code":N,"message":"..."}, which the
 * app reads as ApiError. A route is named by host prefix, script and its "mod" (and "ac") query values, e.g.
 * "xt/user.php?mod=login" or "lsgsc/mobile/cat_all.php"; other query values (cmdcode) are ignored.
 * Each area registers its routes in its own class, called from the constructor.
 */
public class BackendServer {

    /** Answers one request with the payload put under "data", or throws ApiException. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An error answer: {"code":code,"message":message}. */
    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A payload sent as it is, not in the envelope (web pages, files). */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        public static Raw html(String html) {
            return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store = new Store();
    /** Each area's data, where a test sets or reads it. */
    public final DiscoverRoutes discover;
    public final SchoolRoutes school;
    public final FeedRoutes feed;
    public final ShopRoutes shop;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        AccountRoutes.register(this);
        discover = DiscoverRoutes.register(this);
        school = SchoolRoutes.register(this);
        UserRoutes.register(this);
        feed = FeedRoutes.register(this);
        shop = ShopRoutes.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String hostUrl() {
        return baseUrl() + "xt/";
    }

    public String shopUrl() {
        return baseUrl() + "lsgsc/";
    }

    /** WeChat's sign-in service (AppConfig.WECHAT_API_URL), which AccountRoutes stands in for. */
    public String wechatUrl() {
        return baseUrl() + "wx/";
    }

    public void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            Call call = new Call(this, exchange);
            Handler handler = routes.get(call.route);
            if (handler == null) {
                status = 404;
                answer = error(404, "no such path: " + call.route);
            } else {
                Object data = handler.handle(call);
                if (data instanceof Raw) {
                    answer = data;
                } else {
                    JsonObject envelope = error(0, "");
                    envelope.add("data", GSON.toJsonTree(data));
                    answer = envelope;
                }
            }
        } catch (ApiException e) {
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(500, String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (answer instanceof Raw) {
            bytes = ((Raw) answer).bytes;
            type = ((Raw) answer).contentType;
        } else {
            bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** One request: its route, query, JSON body or multipart form, and the session's user. */
    public static class Call {
        public final BackendServer backend;
        public final HttpExchange exchange;
        public final String route;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] rawBody;
        /** The JSON body ({} when empty or not JSON). */
        public final JsonObject body;
        /** Multipart text fields and files (empty unless the body is multipart/form-data). */
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Call(BackendServer backend, HttpExchange exchange) throws IOException {
            this.backend = backend;
            this.exchange = exchange;
            String path = exchange.getRequestURI().getPath().substring(1);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String name = path;
            if (query.containsKey("mod")) {
                name += "?mod=" + query.get("mod");
                if (query.containsKey("ac")) {
                    name += "&ac=" + query.get("ac");
                }
            }
            this.route = name;
            this.rawBody = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = new JsonObject();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(rawBody, contentType, fields, files);
            } else if (rawBody.length > 0) {
                try {
                    JsonElement parsed = JsonParser.parseString(new String(rawBody, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) {
                        json = parsed.getAsJsonObject();
                    }
                } catch (RuntimeException notJson) {
                    // a form or plain body: read through fields
                }
            }
            this.body = json;
        }

        /** A body value as text (numbers come as "5" or 5); null when absent. */
        public String str(String key) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                JsonElement e = body.get(key);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (fields.containsKey(key)) {
                return fields.get(key);
            }
            return query.get(key);
        }

        /** A body value as a number, whether sent as text or as a number; def when absent or blank. */
        public long num(String key, long def) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) {
                return def;
            }
            return (long) Double.parseDouble(s.trim());
        }

        /** A required body value; a missing or blank one answers code 400. */
        public String need(String key) throws ApiException {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) {
                throw new ApiException(400, "缺少参数: " + key);
            }
            return s.trim();
        }

        /** The session's user, or null. The session is the "sid" cookie that login sets. */
        public Store.User userOrNull() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) {
                return null;
            }
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid")) {
                    return backend.store.sessions.get(kv[1]);
                }
            }
            return null;
        }

        /** The session's user; without one the answer is code 501 (session error). */
        public Store.User user() throws ApiException {
            Store.User user = userOrNull();
            if (user == null) {
                throw new ApiException(501, "请先登录");
            }
            return user;
        }

        /** Starts a session for the user: sets the "sid" cookie. */
        public void startSession(Store.User user) {
            String sid = backend.store.newSession(user);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HOST_URL " + backend.hostUrl());
        System.out.println("SHOP_URL " + backend.shopUrl());
        System.out.println("WECHAT_API_URL " + backend.wechatUrl());
    }
}
