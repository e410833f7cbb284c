// Stand-in for the network diagnosis server (cloud control, task list, custom pipe, QoS, TAPD, file tokens and uploads, reports): mockwebserver over TLS on a free port of 127.0.0.1.
package com.belmeno.tgpatask.host;

import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * It also plays the COS bucket at COS_HOST (the hosts file maps it to 127.0.0.1; BaseConfig's
 * cosDefaultDomain and qcloudAppid point the SDK at it). Answers from its state: the control config and task list the host sets, the ip table of the
 * custom pipe's ip query (cmdId 0x01), QoS grants it keeps per instance id, upload tokens it
 * issues per file (a PUT to the cos path is taken only with its token). The TAPD queries come
 * encrypted for the real server, so they are answered from the templates and options the host
 * sets, unread. A client trusts it through trustingSocketFactory().
 */
public class EnqServer extends Dispatcher implements AutoCloseable {
    public static final String COS_APPID = "1250000000";
    public static final String COS_HOST = "transceivertool-" + COS_APPID + ".cos.local.enq.test";
    private final MockWebServer server = new MockWebServer();
    private final HandshakeCertificates clientCertificates;
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> fileTokens = new ConcurrentHashMap<>();

    // what the host sets
    public volatile JSONObject controlConfig = new JSONObject();
    public volatile boolean encryptConfig;
    public final List<JSONObject> tasks = new CopyOnWriteArrayList<>();
    // how many of the next task list requests get no answer
    public volatile int taskListFailures;
    public final Map<String, JSONObject> ipInfo = new ConcurrentHashMap<>();
    public volatile JSONArray tapdTemplates = new JSONArray();
    public volatile JSONObject tapdOptions = new JSONObject();
    // auth codes that the cloud tasks carry for COS uploads
    public final List<String> cosAuthCodes = new CopyOnWriteArrayList<>();

    // what clients did: QoS instance id -> ip, upload path -> uploaded bytes
    public final Map<String, String> qosGrants = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public EnqServer() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName(COS_HOST)
                .signedBy(root)
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate, root.certificate()).build().sslSocketFactory(), false);
        clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * The host argument of init.
     */
    public String getHost() {
        return "127.0.0.1:" + server.getPort();
    }

    public String url(String path) {
        return "https://" + getHost() + path;
    }

    /**
     * The bucket's host as a cloud task names it; the SDK checks it against
     * setTaskConfig({"cosDefaultDomain": cosDomain(), "qcloudAppid": COS_APPID}).
     */
    public String cosUrl() {
        return COS_HOST + ":" + server.getPort();
    }

    public String cosDomain() {
        return "enq.test:" + server.getPort();
    }

    public SSLSocketFactory trustingSocketFactory() {
        return clientCertificates.sslSocketFactory();
    }

    /**
     * The requests received on a path (without its query).
     */
    public List<RecordedRequest> requests(String path) {
        List<RecordedRequest> list = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getRequestUrl().encodedPath();
        try {
            // the client is on this host: its address is the one the server listens on
            String client = InetAddress.getByName(request.getRequestUrl().host()).getHostAddress();
            if ("PUT".equals(request.getMethod())) {
                return upload(path, request);
            }
            JSONObject body = path.startsWith("/cloudctrl/") || !"POST".equals(request.getMethod())
                    ? null : new JSONObject(request.getBody().clone().readUtf8());
            switch (path) {
                case "/cloudctrl/cloud_ctrl":
                    String config = controlConfig.toString();
                    return text(encryptConfig ? AESUtil.encryptToBase64(config, NativeManager.getInstance().getKey()) : config);
                case "/enq/probe_server":
                    if (taskListFailures > 0) {
                        taskListFailures--;
                        return new MockResponse().setResponseCode(503);
                    }
                    return json(new JSONObject().put("code", 0).put("ip", client).put("task", new JSONArray(tasks)));
                case "/enq/getip":
                case "/enq/probe_redis":
                    // the resolver and the client are this host
                    return text(client);
                case "/enq/custompipe":
                    return json(customPipe(body));
                case "/qos/token":
                    return json(new JSONObject().put("result", UUID.randomUUID().toString()));
                case "/enq/startQos":
                    return json(startQos(body));
                case "/enq/stopQos":
                    qosGrants.remove(body.getJSONArray("instanceId").getString(0));
                    return json(new JSONObject().put("code", 0));
                case "/enq/queryQos":
                    String id = body.getJSONArray("instanceId").getString(0);
                    return json(new JSONObject().put("code", 0).put("data", new JSONObject().put(id, qosGrants.containsKey(id) ? "success" : "expired")));
                case "/task/getfiletoken":
                    String token = UUID.randomUUID().toString();
                    fileTokens.put("/cos/" + body.getString("filename"), token);
                    return json(new JSONObject().put("code", 0).put("errmsg", "")
                            .put("data", new JSONObject().put("authCodes", token).put("cosHost", url("/cos/" + body.getString("filename")))));
                case "/task/query_tapd_template":
                    return json(new JSONObject().put("code", 0).put("data", tapdTemplates.toString()));
                case "/task/query_tapd_option":
                    return json(new JSONObject().put("code", 0).put("data", tapdOptions.toString()));
                case "/task/report_data":
                    return json(new JSONObject().put("code", 0));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(e.toString());
        }
    }

    private JSONObject customPipe(JSONObject body) throws Exception {
        if (!"0x01".equals(body.optString("cmdId"))) {
            return new JSONObject().put("message", "unknown cmdId");
        }
        String ip = body.optString("cip");
        JSONObject info = ipInfo.get(ip);
        JSONObject reply = info == null ? new JSONObject().put("message", "unknown ip") : new JSONObject(info.toString()).put("message", "success");
        return reply.put("ip", ip);
    }

    private JSONObject startQos(JSONObject body) throws Exception {
        JSONObject instances = new JSONObject();
        JSONArray ips = body.getJSONArray("ip");
        for (int i = 0; i < ips.length(); i++) {
            String id = UUID.randomUUID().toString();
            qosGrants.put(id, ips.getString(i));
            instances.put(ips.getString(i), id);
        }
        JSONObject data = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("tag", body.getString("qosType"))
                .put("qosDuration", 600).put("referIp", ips).put("qosIpInstanceIdMap", instances)
                .put("monitorDuration", 60).put("monitorFreq", 1000).put("isOpenPingMonitor", false);
        return new JSONObject().put("code", 0).put("data", data);
    }

    private MockResponse upload(String path, RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.equals(fileTokens.get(path)) && !cosAuthCodes.contains(auth)) {
            return new MockResponse().setResponseCode(403);
        }
        uploads.put(path, request.getBody().clone().readByteArray());
        return new MockResponse().setResponseCode(200);
    }

    private static MockResponse json(JSONObject json) {
        return text(json.toString());
    }

    private static MockResponse text(String text) {
        return new MockResponse().setResponseCode(200).setBody(text);
    }
}
