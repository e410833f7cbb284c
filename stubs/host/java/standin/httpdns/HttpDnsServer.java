// Stand-in for the HTTP DNS server: it resolves each asked name from its hosts table, else through the system resolver, and answers in the client's text format.
package standin.httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.httpdns.StringCipher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpDnsServer {
    public static final long TTL_SECONDS = 600;

    private final Map<String, List<String>> hosts;
    private final String secret;
    private final boolean encrypted;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * @param hosts  name to addresses of both families
     * @param secret the app's secret; null or "1" for plain text, as the client has it
     */
    public HttpDnsServer(Map<String, List<String>> hosts, String secret) {
        this.hosts = hosts;
        this.secret = secret;
        this.encrypted = null != secret && !"1".equals(secret);
    }

    /**
     * Starts on a free port of 127.0.0.1 and gives the server address for init.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/d", this::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/d";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each query received, as "type name appkey openid".
     */
    public List<String> getQueries() {
        return queries;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        String name = StringCipher.decrypt(encrypted, params.get("dn"), secret);
        boolean isInet6 = "AAAA".equals(params.get("type"));
        queries.add(params.get("type") + " " + name + " " + params.get("id") + " " + params.get("openid"));

        List<String> ips = new ArrayList<>();
        for (String ip : lookup(name)) {
            if (ip.contains(":") == isInet6) {
                ips.add(ip);
            }
        }
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        String body = isInet6 ? String.join(";", ips) + "," + TTL_SECONDS + "|" + client
                : String.join(";", ips) + "|" + client + "," + TTL_SECONDS;
        byte[] bytes = StringCipher.encrypt(encrypted, body, secret).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<String> lookup(String name) {
        if (hosts.containsKey(name)) {
            return hosts.get(name);
        }
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                ips.add(address.getHostAddress());
            }
        } catch (IOException e) {
            // an unknown name has no addresses
        }
        return ips;
    }
}
