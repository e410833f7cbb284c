// Stand-in for the MSDK popup service: the popups of one game, their contents, condition queries and answer reports, on 127.0.0.1.
package standin.msdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every request must carry the game's id and sig = MD5("game_id:ts:key"); others get code 1.
 * GET /popup/info gives {"code":0,"popups":[...],"server_time":s}; GET /popup/condition gives
 * {"code":0,"need_popup":0|1,"extra":{"gopenid":..}} from the players set to see a popup; POST
 * /popup/report keeps the answer; GET /content/NAME serves a popup's content.
 */
public final class PopupServer {
    private final HttpServer server;
    private final String gameId;
    private final String key;
    private volatile JSONArray popups = new JSONArray();
    private final Map<String, String> contents = new ConcurrentHashMap<>();
    private final Map<String, String> conditionPlayers = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public PopupServer(String gameId, String key) throws IOException {
        this.gameId = gameId;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the content under /content/NAME and returns its url. */
    public String putContent(String name, String content) {
        contents.put(name, content);
        return host() + "/content/" + name;
    }

    public void setPopups(JSONArray popups) {
        this.popups = popups;
    }

    /** The player who sees the popup popId of frequency CONDITION. */
    public void showTo(int popId, String gOpenId) {
        conditionPlayers.put(String.valueOf(popId), gOpenId);
    }

    public void stop() {
        server.stop(0);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/content/")) {
            String content = contents.get(path.substring("/content/".length()));
            send(exchange, content == null ? 404 : 200, content == null ? "" : content);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer = new JSONObject();
        try {
            if (!gameId.equals(query.get("game_id")) || !md5(gameId + ":" + query.get("ts") + ":" + key).equals(query.get("sig"))) {
                answer.put("code", 1).put("msg", "bad signature");
            } else if (path.equals("/popup/info")) {
                answer.put("code", 0).put("popups", popups).put("server_time", System.currentTimeMillis() / 1000L);
            } else if (path.equals("/popup/condition")) {
                String player = query.get("gopenid");
                boolean show = player != null && player.equals(conditionPlayers.get(query.get("pop_id")));
                answer.put("code", 0).put("need_popup", show ? 1 : 0).put("extra", new JSONObject().put("gopenid", player));
            } else if (path.equals("/popup/report") && "POST".equals(exchange.getRequestMethod())) {
                reports.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                answer.put("code", 0);
            } else {
                send(exchange, 404, "");
                return;
            }
        } catch (Exception e) {
            send(exchange, 400, e.toString());
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
