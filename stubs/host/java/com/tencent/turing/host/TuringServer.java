// Stand-in for the touch-risk server: HTTP on 127.0.0.1 speaking the SDK's own codec (session sync, device identity, uploads).
package com.tencent.turing.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.turing.ConfigMessage;
import com.tencent.turing.CryptoUtil;
import com.tencent.turing.DataItem;
import com.tencent.turing.DataReq;
import com.tencent.turing.DeviceInfo;
import com.tencent.turing.GestureCmd;
import com.tencent.turing.Packet;
import com.tencent.turing.PacketCodec;
import com.tencent.turing.ProtoMessage;
import com.tencent.turing.RequestBody;
import com.tencent.turing.ResponseItem;
import com.tencent.turing.ResponseMessage;
import com.tencent.turing.ResultMessage;
import com.tencent.turing.SessionManager;
import com.tencent.turing.StringMessage;
import com.tencent.turing.TuringClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers each packet of a request under its cmd. A sync (cmd 152) opens a session with a new
 * random key. Any other packet needs a known session id in the header, else it gets no answer; it
 * is decrypted with that session's key and the reply is sealed the same way, with the client's own
 * TuringClient.buildPacket. An identity request gets "dev_" and a hash of the device description;
 * an upload needs an identity this server gave, and gets retCode 0 with the number of touch points
 * taken as status (retCode 1 otherwise).
 */
public final class TuringServer implements HttpHandler {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sessionCount = new AtomicInteger();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    /** Whether an identity request gets an identity; off, it gets an empty one. */
    public volatile boolean givesIdentity = true;
    /** The cmd of every packet received, in order. */
    public final List<Integer> cmds = new CopyOnWriteArrayList<>();
    /** The uploads taken. */
    public final List<DataReq> uploads = new CopyOnWriteArrayList<>();

    public TuringServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        RequestBody request = (RequestBody) CryptoUtil.parse(exchange.getRequestBody().readAllBytes(), new RequestBody(), false);
        ResponseMessage response = new ResponseMessage();
        response.items = new ArrayList<>();
        if (request != null) {
            for (Packet packet : request.packets) {
                cmds.add(packet.cmd);
                ResponseItem item = answer(packet, request.header);
                if (item != null) {
                    response.items.add(item);
                }
            }
        }
        byte[] body = CryptoUtil.serialize(response);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private ResponseItem answer(Packet packet, DataItem header) throws IOException {
        String key = null;
        ProtoMessage reply;
        if (packet.cmd == SessionManager.CMD_SYNC) {
            ConfigMessage config = new ConfigMessage();
            config.key = String.format("%016x", random.nextLong());
            config.sessionId = "s" + sessionCount.incrementAndGet();
            sessions.put(config.sessionId, config.key);
            reply = config;
        } else {
            key = header == null || header.extra == null ? null : sessions.get(header.extra);
            if (key == null) {
                return null;
            }
            byte[] framed = (packet.flags & 2) == 0 ? CryptoUtil.decrypt(packet.payload, key.getBytes()) : packet.payload;
            byte[] plain = CryptoUtil.inflate(PacketCodec.decode(framed));
            if (packet.cmd == DeviceInfo.CMD_IDENTITY) {
                StringMessage device = (StringMessage) CryptoUtil.parse(plain, new StringMessage(), false);
                StringMessage identity = new StringMessage();
                if (givesIdentity && device != null && device.value != null) {
                    identity.value = "dev_" + Integer.toHexString(device.value.hashCode());
                    identities.add(identity.value);
                }
                reply = identity;
            } else if (packet.cmd == GestureCmd.CMD_UPLOAD) {
                DataReq sample = (DataReq) CryptoUtil.parse(plain, new DataReq(), false);
                ResultMessage result = new ResultMessage();
                if (sample == null || !identities.contains(header.key)) {
                    result.retCode = 1;
                } else {
                    uploads.add(sample);
                    result.status = sample.touches == null ? 0 : sample.touches.split(";").length;
                }
                reply = result;
            } else {
                return null;
            }
        }
        Packet sealed = TuringClient.buildPacket(packet.cmd, CryptoUtil.serialize(reply), key);
        ResponseItem item = new ResponseItem();
        item.itemId = packet.cmd;
        item.flags = sealed.flags;
        item.data = sealed.payload;
        return item;
    }
}
