package com.zalvovan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's servers, on the JDK's HTTP server, listening on 127.0.0.1 on a port
 * chosen at start. Its state is in memory. This part serves the settings table (GMC2), platform
 * sign-in, the channel lookup and link, log intake and the subscription status and verify; the
 * plug-ins' parts register their own paths with {@link #handle}.
 */
public class StandInServer {
    private final HttpServer http;
    private final String baseUrl;
    /** The settings table that GMC2 hands out, by key. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Game tokens issued at sign-in, by player ID. */
    private final Map<String, String> gameTokens = new ConcurrentHashMap<>();
    /** Players linked to each channel ID, by "channelCode:channelId". */
    private final Map<String, List<String>> channelLinks = new ConcurrentHashMap<>();
    /** Each platform log received, in order. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The requests received, as "METHOD path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Active subscriptions, by "playerId:groupId", and the purchase tokens that verify. */
    private final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> verifiedTokens = new ConcurrentHashMap<>();
    /** The e-mail sign-in part, for a test's own calls. */
    public final EmailAuthApi emailAuth;
    /** The game-info part, for a test's own calls. */
    public final GameInfoApi gameInfo;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        settings.put("authUrl", baseUrl + "/auth");
        settings.put("logUrl", baseUrl + "/log");
        handle("/gmc2", this::gmc2);
        handle("/auth/signIn", this::signIn);
        handle("/auth/channel", this::channel);
        handle("/log", this::log);
        handle("/subscription/status", this::subscriptionStatus);
        handle("/subscription/verify", this::subscriptionVerify);
        new ForumApi(this);
        handle(PushImage.PATH, new PushImage());
        emailAuth = new EmailAuthApi(this);
        gameInfo = new GameInfoApi(this);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The address of the settings table, for Configuration.setGMC2Url. */
    public String getGmc2Url() {
        return baseUrl + "/gmc2";
    }

    /** Adds a part's handler for every path under the prefix. */
    public void handle(String prefix, Handler handler) {
        http.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange);
                requests.add(request.method + " " + exchange.getRequestURI());
                try {
                    handler.handle(request);
                } catch (Exception e) {
                    request.reply(500, error(500, String.valueOf(e)));
                }
            }
        });
    }

    /** True when the game token is the one this server issued to the player. */
    public boolean isIssued(String playerId, String gameToken) {
        return playerId != null && gameToken != null && gameToken.equals(gameTokens.get(playerId));
    }

    /** Sets an active subscription for the player in its groupId: a test's own call, or the start example's. */
    public void setSubscription(String playerId, JSONObject subscription) {
        subscriptions.put(playerId + ":" + subscription.optString("groupId"), subscription);
    }

    /** Makes a purchase token verify: a test's own call, or the start example's. */
    public void setVerifiedToken(String purchaseToken) {
        verifiedTokens.put(purchaseToken, true);
    }

    private void gmc2(Request request) throws Exception {
        request.reply(200, new JSONObject().put("resultCode", 0).put("constants", new JSONObject(settings)).toString());
    }

    private void signIn(Request request) throws Exception {
        Map<String, String> form = request.params();
        String gameCode = form.get("gameCode");
        String deviceKey = form.get("deviceKey");
        if (isEmpty(gameCode) || isEmpty(deviceKey)) {
            request.reply(200, error(1, "gameCode and deviceKey are required"));
            return;
        }
        String playerId = form.get("playerId");
        if (isEmpty(playerId)) {
            playerId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        String gameToken = UUID.randomUUID().toString();
        gameTokens.put(playerId, gameToken);
        request.reply(200, new JSONObject().put("resultCode", 0).put("resultMessage", "Success")
                .put("playerId", playerId).put("gameToken", gameToken).put("region", "US").toString());
    }

    /** GET looks up the players linked to a channel ID; POST links it to the signed-in player. */
    private void channel(Request request) throws Exception {
        Map<String, String> params = request.params();
        String playerId = params.get("playerId");
        if (!isIssued(playerId, params.get("gameToken"))) {
            request.reply(200, new JSONObject().put("resultCode", 401).put("errorCode", 196609)
                    .put("resultMessage", "not authenticated").toString());
            return;
        }
        if ("GET".equals(request.method)) {
            String key = params.get("channelCode") + ":" + params.get("channelId");
            List<String> players = channelLinks.get(key);
            request.reply(200, new JSONObject().put("resultCode", 0)
                    .put("playerIds", new JSONArray(players == null ? new ArrayList<String>() : players)).toString());
            return;
        }
        String channelId = params.get("channelId");
        String token = request.header("channelAccessToken");
        if (isEmpty(channelId) || isEmpty(token)) {
            request.reply(200, new JSONObject().put("resultCode", 400).put("errorCode", 3001)
                    .put("resultMessage", "channelId and channelAccessToken are required").toString());
            return;
        }
        String key = params.get("channelCode") + ":" + channelId;
        List<String> players = channelLinks.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<String>()));
        if (!players.contains(playerId)) {
            players.add(playerId);
        }
        request.reply(200, new JSONObject().put("resultCode", 200).put("errorCode", 0).put("resultMessage", "OK").toString());
    }

    private void log(Request request) throws Exception {
        JSONObject log = new JSONObject(request.body());
        logs.add(log);
        request.reply(200, new JSONObject().put("resultCode", 0).toString());
    }

    private void subscriptionStatus(Request request) throws Exception {
        Map<String, String> params = request.params();
        String playerId = params.get("playerId");
        if (!isIssued(playerId, params.get("gameToken"))) {
            request.reply(200, new JSONObject().put("errorCode", 401).put("errorMessage", "not authenticated").toString());
            return;
        }
        JSONObject subscription = subscriptions.get(playerId + ":" + params.getOrDefault("groupId", ""));
        if (subscription == null) {
            request.reply(200, new JSONObject().put("errorCode", 2001).put("errorMessage", "no active subscription").toString());
        } else {
            request.reply(200, new JSONObject().put("errorCode", 0).put("subscription", subscription).toString());
        }
    }

    private void subscriptionVerify(Request request) throws Exception {
        JSONObject body = new JSONObject(request.body());
        if (!isIssued(body.optString("playerId"), body.optString("gameToken"))) {
            request.reply(200, new JSONObject().put("errorCode", 401).put("errorMessage", "not authenticated").toString());
            return;
        }
        JSONArray tokens = body.optJSONArray("purchaseTokens");
        JSONArray verified = new JSONArray();
        boolean all = tokens != null && tokens.length() > 0;
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            boolean ok = verifiedTokens.containsKey(tokens.optString(i));
            verified.put(new JSONObject().put("purchaseToken", tokens.optString(i)).put("verified", ok));
            all &= ok;
        }
        request.reply(200, new JSONObject().put("errorCode", all ? 0 : 2002)
                .put("errorMessage", all ? "verified" : "not verified").put("results", verified).toString());
    }

    public static String error(int resultCode, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("resultCode", resultCode);
        error.put("resultMessage", message);
        return new JSONObject(error).toString();
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** A part's handler. */
    public interface Handler {
        void handle(Request request) throws Exception;
    }

    /** One request: its method, path, query and form parameters, cookies and body. */
    public static class Request {
        public final String method;
        public final String path;
        private final HttpExchange exchange;
        private String body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toString("UTF-8");
            }
            return body;
        }

        /** The query parameters, then the form-encoded body's. */
        public Map<String, String> params() throws IOException {
            Map<String, String> params = decode(exchange.getRequestURI().getRawQuery(), "&");
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(decode(body(), "&"));
            }
            return params;
        }

        /** The JSON body, or the query and form parameters as JSON. */
        public JSONObject json() throws Exception {
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/json")) {
                return new JSONObject(body());
            }
            return new JSONObject(params());
        }

        public Map<String, String> cookies() {
            Map<String, String> cookies = new HashMap<>();
            String header = header("Cookie");
            if (header != null) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
            return cookies;
        }

        public void reply(int status, String text) throws IOException {
            reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static Map<String, String> decode(String text, String separator) throws IOException {
            Map<String, String> map = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) {
                return map;
            }
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
            return map;
        }
    }

    /** Runs the server alone until stopped, printing the settings table's address. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("Stand-in server at " + server.getBaseUrl() + "; settings table at " + server.getGmc2Url());
        Thread.currentThread().join();
    }
}
