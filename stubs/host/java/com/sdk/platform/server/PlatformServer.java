// Stand-in for the platform's server: answers NetPlatform's paths, its web pages, the update's APK and Midas' provide request with the {"code","msg","data"} envelope on the sdk_host of assets/sdk_platform.properties.
package com.sdk.platform.server;

import com.sdk.platform.common.DES;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import cn.uc.gamesdk.UCGameSdk;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
    /**
     * What the launch hands out: whether the logs are asked for, Midas as the pay way, and the newest version of the
     * app (no update when null), forced or not, from the store or as an APK.
     */
    public volatile boolean askLogs;
    public volatile boolean midas;
    public volatile String latestVersion;
    public volatile boolean forceUpdate;
    public volatile boolean storeUpdate;
    /**
     * What reached the server: the game's events ("key=value") on the WebSocket, the lines of the uploaded logs and
     * the orders delivered through the Midas provide request.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<String> uploadedLogs = new CopyOnWriteArrayList<>();
    public final List<String> provided = new CopyOnWriteArrayList<>();
    private static final String PLACARD = "Maintenance on Friday from 02:00 to 04:00";
    // CD key -> reward, each redeemed once by a user; activity page -> open
    private static final Map<String, String> CD_KEYS = Map.of("WELCOME2024", "100 gems", "SPRING8888", "a spring outfit");
    private static final Map<String, Boolean> ACTIVITIES = Map.of("spring_event", true, "winter_event", false);
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final KeyPair provideKeys;

    public PlatformServer() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(PROPERTIES)) {
            properties.load(in);
        }
        appKey = properties.getProperty("app_key");
        des = new DES(appKey);
        host = properties.getProperty("sdk_host");
        URI uri = URI.create(host);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        provideKeys = generator.generateKeyPair();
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
                    return activities(url.queryParameter("keys"));
                case "/service-oms/client/placard/query":
                    return placard();
                case "/service-oms/client/cd-key/redeem":
                    return redeem(new JSONObject(request.getBody().readUtf8()));
                case "/service-user/client/device/share":
                    return share(request.getHeader("sdk-token"), Integer.parseInt(url.queryParameter("width")));
                case "/service-log/client/logger/upload":
                    return logs(request);
                case "/service-order/client/midas/provide":
                    return provide(request);
                case "/service-user/client/report/event":
                    decrypt(request);
                    return ok(null);
                case "/service-log/client/websockets":
                    return new MockResponse().withWebSocketUpgrade(new Events());
                default:
                    if (path.startsWith("/download/")) {
                        return apk(request.getHeader("Range"));
                    }
                    if (path.startsWith("/client/") || path.equals("/service-oms/client/placard/view")) {
                        return new MockResponse().setBody("<html><body>" + path + " " + url.query() + "</body></html>");
                    }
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
                // where Midas' pay center gets its provide settings: the key of the provide request, the order, the url
                order.put("midasUrlParams", host + "/service-order/client/midas/goods?publicKeyStr="
                        + Base64.getEncoder().encodeToString(provideKeys.getPublic().getEncoded())
                        + "&platformSerialNo=" + platformOrderId + "&provideUrl="
                        + URLEncoder.encode(host + "/service-order/client/midas/provide", "UTF-8"));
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
                .put(new JSONObject().put("key", "ali_game_id").put("value", "1000"))
                .put(new JSONObject().put("key", "midas_enable").put("value", String.valueOf(midas)))
                .put(new JSONObject().put("key", "midas_channel_offer_id").put("value", "1450000001")));
        launch.put("global", new JSONObject().put("countryCode", "CN").put("country", "China")
                .put("province", "").put("city", "").put("clientServer", true).put("clientUser", true)
                .put("clientLogger", askLogs));
        String version = latestVersion;
        launch.put("update", version == null ? JSONObject.NULL : new JSONObject()
                .put("updateMsg", "Version " + version + " is out").put("forceUpdate", forceUpdate)
                .put("storeUpdate", storeUpdate).put("downloadUrl", host + "/download/game-" + version + ".apk"));
        JSONArray webviews = new JSONArray();
        for (String key : ACTIVITIES.keySet()) {
            webviews.put(new JSONObject().put("targetKey", key).put("targetType", "ACTIVITY")
                    .put("targetUrl", host + "/client/activity/" + key + "?role={roleId}&lang={lang}"));
        }
        launch.put("webviews", webviews);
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

    private MockResponse activities(String keys) {
        JSONArray open = new JSONArray();
        for (String key : keys.split(",")) {
            if (ACTIVITIES.getOrDefault(key, false)) {
                open.put(key);
            }
        }
        return ok(open);
    }

    private MockResponse placard() throws Exception {
        return ok(new JSONObject().put("placardId", PLACARD.length()).put("leftRatio", 10).put("rightRatio", 10)
                .put("topRatio", 10).put("bottomRatio", 10).put("placardMd5", DigestUtils.md5Hex(PLACARD))
                .put("backgroundImage", Base64.getEncoder().encodeToString(png(new BitMatrix(40, 24)))));
    }

    private MockResponse redeem(JSONObject request) throws Exception {
        String code = request.getString("code");
        String reward = CD_KEYS.get(code);
        if (reward == null) {
            return error(4001, "Invalid CD key");
        }
        if (!redeemed.add(request.optString("userId") + ":" + code)) {
            return error(4002, "This CD key has already been redeemed");
        }
        return ok(reward);
    }

    /**
     * The share link of the user, with its QR code a quarter of the image's width.
     */
    private MockResponse share(String token, int width) throws Exception {
        JSONObject user = token == null ? null : tokens.get(token);
        String url = host + "/client/share?inviter=" + (user == null ? "" : user.getString("userId"));
        int side = Math.max(width / 4, 21);
        BitMatrix qr = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, side, side);
        return ok(new JSONObject().put("url", url).put("qr", Hex.encodeHexString(png(qr))));
    }

    private static byte[] png(BitMatrix matrix) throws Exception {
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The uploaded zip of log files: its lines are kept.
     */
    private MockResponse logs(RecordedRequest request) throws Exception {
        String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                ZipInputStream zip = new ZipInputStream(part.body().inputStream());
                while (zip.getNextEntry() != null) {
                    uploadedLogs.addAll(Arrays.asList(new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n")));
                }
            }
        }
        return ok(null);
    }

    /**
     * The update's APK (the app's package that the build made), whole or the range asked for.
     */
    private static MockResponse apk(String range) throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive");
        if (range == null) {
            return response.setBody(new Buffer().write(apk));
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(bounds[1]), apk.length - 1);
        return response.setResponseCode(206).setHeader("Content-Range", "bytes " + start + "-" + end + "/" + apk.length)
                .setBody(new Buffer().write(apk, start, end - start + 1));
    }

    /**
     * Midas' provide request (a form): the AES key under the RSA key that the order's provide settings gave, the
     * order info under that key. The order is delivered once it is paid.
     */
    private MockResponse provide(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] entry = pair.split("=", 2);
            form.put(URLDecoder.decode(entry[0], "UTF-8"), URLDecoder.decode(entry[1], "UTF-8"));
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, provideKeys.getPrivate(), new OAEPParameterSpec("SHA-1", "MGF1",
                MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        byte[] key = rsa.doFinal(Base64.getMimeDecoder().decode(form.get("encrypt_key")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("1234567890123456".getBytes()));
        String order = new String(aes.doFinal(Base64.getMimeDecoder().decode(form.get("ciphertext"))), StandardCharsets.UTF_8);
        String platformOrderId = form.get("platform_serialNo");
        if (!orders.containsKey(platformOrderId) || !UCGameSdk.defaultSdk().isPaid(platformOrderId)) {
            return new MockResponse().setResponseCode(402).setBody(envelope(402, "Order not paid", null));
        }
        provided.add(platformOrderId + " " + order);
        return ok(platformOrderId);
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
                if ("LOG".equals(event.getString("opcode"))) {
                    events.add(event.getString("eventKey") + "=" + event.optString("eventValue"));
                }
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
