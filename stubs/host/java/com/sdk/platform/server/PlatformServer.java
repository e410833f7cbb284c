// Stand-in for the platform's server: answers NetPlatform's paths with the {"code","msg","data"} envelope on the sdk_host of assets/sdk_platform.properties.
package com.sdk.platform.server;

import com.sdk.platform.common.DES;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import cn.uc.gamesdk.UCGameSdk;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Requests are read as NetPlatform sends them (DES of the app key where it encrypts), answers come from what they
 * carry: the sid of a login is checked with the UC stand-in and gives its user, the token header gives the user of a
 * role list, an order's id gives its status, shipped only once the UC stand-in reports the order paid. The roles of a
 * user are those its ONLINE frames on the WebSocket reported.
 */
public class PlatformServer extends Dispatcher implements AutoCloseable {
    private static final String PROPERTIES = "src/main/assets/sdk_platform.properties";

    private final MockWebServer server = new MockWebServer();
    private final String appKey;
    private final DES des;
    private final String host;
    private final AtomicLong ids = new AtomicLong(10000);
    // account id -> user, token -> user
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    // activation token -> account id
    private final Map<String, String> activations = new ConcurrentHashMap<>();
    // platformOrderId -> product
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();

    /**
     * How the server meets a login: 0 lets it in, 1 bans the account, 2 asks for the activation key, 3 is maintenance.
     */
    public volatile int loginRestrict;
    public volatile String activationKey = "ACTIVATE1";

    public PlatformServer() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(PROPERTIES)) {
            properties.load(in);
        }
        appKey = properties.getProperty("app_key");
        des = new DES(appKey);
        host = properties.getProperty("sdk_host");
        URI uri = URI.create(host);
        server.setDispatcher(this);
        server.start(InetAddress.getByName(uri.getHost()), uri.getPort());
    }

    @Override
    public void close() throws Exception {
        for (WebSocket socket : sockets) {
            socket.close(1001, "Server stops");
        }
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            switch (path) {
                case "/service-user/client/device/launch":
                    return launch(decrypt(request));
                case "/service-user/client/login/after":
                    return login(decrypt(request));
                case "/service-user/client/restrict":
                    return restrict(url.queryParameter("token"), url.queryParameter("restrictCode"));
                case "/service-user/client/device/servers":
                    return ok(servers());
                case "/service-user/client/device/server":
                    return server(Integer.parseInt(url.queryParameter("serverId")));
                case "/service-user/client/role/list":
                    return roles(request.getHeader("sdk-token"));
                case "/service-order/client/products":
                    return ok(products());
                case "/service-order/client/status":
                    return status(url.queryParameter("platformOrderId"));
                case "/service-oms/client/activity/webviews":
                    return ok(new JSONArray());
                case "/service-user/client/report/event":
                    decrypt(request);
                    return ok(null);
                case "/service-log/client/websockets":
                    return new MockResponse().withWebSocketUpgrade(new Events());
                default:
                    if (path.startsWith("/demo/order/create/")) {
                        return ok(payData(new JSONObject(request.getBody().readUtf8()).getString("productId")));
                    }
                    return error(404, "Not found: " + path);
            }
        } catch (Exception e) {
            return error(400, "Bad request: " + e);
        }
    }

    /**
     * The pay data a game server hands the engine for an order of the product: DES of the order with the app key.
     */
    public String payData(String gameProductId) throws Exception {
        JSONArray products = products();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getString("gameProductId").equals(gameProductId)) {
                String platformOrderId = "P" + ids.incrementAndGet();
                orders.put(platformOrderId, product);
                JSONObject order = new JSONObject();
                order.put("platformOrderId", platformOrderId);
                order.put("platformNotifyUrl", host + "/service-order/notify/aligames");
                order.put("platformProduct", product);
                order.put("aliOrderSign", DigestUtils.md5Hex(platformOrderId + product.getInt("productPrice") + appKey));
                return des.encrypt(order.toString());
            }
        }
        throw new IllegalArgumentException("No product " + gameProductId);
    }

    private JSONObject decrypt(RecordedRequest request) throws Exception {
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        return new JSONObject(des.decrypt(body.getString("data")));
    }

    private MockResponse launch(JSONObject device) throws Exception {
        JSONObject launch = new JSONObject();
        launch.put("params", new JSONArray()
                .put(new JSONObject().put("key", "ali_game_id").put("value", "1000")));
        launch.put("global", new JSONObject().put("countryCode", "CN").put("country", "China")
                .put("province", "").put("city", "").put("clientServer", true).put("clientUser", true));
        launch.put("update", JSONObject.NULL);
        launch.put("gateway", new JSONObject().put("debug", false).put("gatewayId", 1).put("gatewayName", "default")
                .put("gatewayParams", new JSONObject().put("gatewayId", 1).put("osVersion", device.getInt("osVersion")))
                .put("appReview", false).put("appDebug", false));
        return ok(launch);
    }

    private MockResponse login(JSONObject data) throws Exception {
        String account = UCGameSdk.defaultSdk().verifySession(data.optString("sid", null));
        if (account == null) {
            return error(1001, "Session expired, please sign in again");
        }
        switch (loginRestrict) {
            case 1:
                return error(1, "This account is banned");
            case 2:
                String token = UUID.randomUUID().toString();
                activations.put(token, account);
                return new MockResponse().setBody(envelope(2, "This account needs activation", token));
            case 3:
                return error(3, "The game is under maintenance");
            default:
                return ok(user(account));
        }
    }

    private MockResponse restrict(String token, String restrictCode) throws Exception {
        String account = activations.get(token);
        if (account == null) {
            return error(1001, "Session expired, please sign in again");
        }
        if (!activationKey.equals(restrictCode)) {
            return error(4, "Wrong activation key");
        }
        activations.remove(token);
        return ok(user(account));
    }

    private JSONObject user(String account) throws Exception {
        JSONObject user = users.get(account);
        boolean newUser = user == null;
        if (newUser) {
            user = new JSONObject().put("userId", String.valueOf(ids.incrementAndGet())).put("openId", account)
                    .put("roles", new JSONArray());
            users.put(account, user);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JSONArray roles = user.getJSONArray("roles");
        int target = roles.length() == 0 ? 1 : roles.getJSONObject(roles.length() - 1).getInt("serverId");
        return new JSONObject().put("userId", user.getString("userId")).put("userType", "aligames")
                .put("openId", account).put("token", token).put("newUser", newUser).put("targetServer", target);
    }

    private JSONArray servers() throws Exception {
        JSONArray servers = new JSONArray();
        for (int id = 1; id <= 2; id++) {
            servers.put(new JSONObject().put("serverId", id).put("serverName", "S" + id).put("serverIp", "127.0.0.1")
                    .put("serverPort", 7000 + id).put("extendParam", ""));
        }
        return servers;
    }

    private MockResponse server(int serverId) throws Exception {
        JSONArray servers = servers();
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getInt("serverId") == serverId) {
                return ok(servers.getJSONObject(i));
            }
        }
        return error(404, "No server " + serverId);
    }

    private MockResponse roles(String token) throws Exception {
        JSONObject user = token == null ? null : tokens.get(token);
        if (user == null) {
            return error(401, "Please log in");
        }
        JSONArray roles = user.getJSONArray("roles");
        synchronized (roles) {
            return ok(roles);
        }
    }

    private JSONArray products() throws Exception {
        return new JSONArray()
                .put(product(1, "gem60", "60 gems", 600))
                .put(product(2, "gem300", "300 gems", 3000));
    }

    private static JSONObject product(int id, String name, String title, int cents) throws Exception {
        return new JSONObject().put("productId", id).put("gameProductId", "com.game." + name)
                .put("channelProductId", "uc." + name).put("productName", title).put("productDetails", title)
                .put("productType", "consumable").put("productPrice", cents);
    }

    private MockResponse status(String platformOrderId) throws Exception {
        JSONObject product = orders.get(platformOrderId);
        if (product == null) {
            return error(404, "No order " + platformOrderId);
        }
        return ok(new JSONObject().put("shipped", UCGameSdk.defaultSdk().isPaid(platformOrderId))
                .put("platformProductId", product.getInt("productId")).put("platformOrderId", platformOrderId)
                .put("platformProduct", product));
    }

    private static String envelope(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data)
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse ok(Object data) {
        return new MockResponse().setBody(envelope(0, "ok", data));
    }

    private static MockResponse error(int code, String msg) {
        return new MockResponse().setBody(envelope(code, msg, null));
    }

    /**
     * The event WebSocket: ONLINE frames give the user's roles.
     */
    private class Events extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject event = new JSONObject(des.decrypt(text));
                if (!"ONLINE".equals(event.getString("opcode"))) {
                    return;
                }
                JSONObject user = users.get(event.getString("openId"));
                if (user == null) {
                    return;
                }
                JSONArray roles = user.getJSONArray("roles");
                synchronized (roles) {
                    for (int i = 0; i < roles.length(); i++) {
                        if (roles.getJSONObject(i).getString("roleId").equals(event.getString("roleId"))) {
                            roles.remove(i);
                            break;
                        }
                    }
                    roles.put(new JSONObject().put("serverId", event.getInt("serverId"))
                            .put("roleId", event.getString("roleId")).put("roleName", event.getString("roleName")));
                }
            } catch (Exception e) {
                webSocket.close(1003, "Bad frame");
            }
        }
    }
}
