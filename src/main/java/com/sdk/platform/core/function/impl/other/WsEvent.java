/*
 * Keeps a websocket open to the SDK host's log service and sends DES-encrypted JSON messages over
 * it. The messages are an online notice carrying the player's identity, an offline notice, and
 * named client events. The constructor derives the socket address from the SDK host and connects
 * at once. Each message is encrypted with the app key.
 */
package com.sdk.platform.core.function.impl.other;

import com.sdk.platform.common.DES;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.network.SdkHeader;
import com.sdk.platform.network.ws.WsHelper;
import com.sdk.platform.network.ws.WsListener;

import java.util.Map;

import org.json.JSONObject;

public class WsEvent {

    /**
     * Values of the "opcode" field that tell the server which kind of message it receives.
     */
    private static final String OP_CODE_LOG = "LOG";
    private static final String OP_CODE_ONLINE = "ONLINE";
    private static final String OP_CODE_OFFLINE = "OFFLINE";

    private final GameInfo gameInfo;
    private final String gameKey;
    private final WsHelper wsHelper;

    public WsEvent(PlatformInfo platformInfo, SdkHeader sdkHeader, GameInfo gameInfo) {
        this.gameKey = platformInfo.getAppKey();
        this.gameInfo = gameInfo;
        String address = String.format("%s/service-log/client/websockets?action=connect",
                platformInfo.getSdkHost().replace("https://", "wss://").replace("http://", "ws://"));
        // Headers are built from the same "action=connect" string that the address uses as its
        // query.
        Map<String, String> header = sdkHeader.header("action=connect");
        this.wsHelper = new WsHelper(address, header, new WsListener() {
            @Override
            public void connected() {
                // Announces the player on connection only if already in game; otherwise callers
                // must invoke online() themselves later.
                if (gameInfo.isInGame()) {
                    online();
                    PlatformLog.d("Websockets connected,send online");
                }
            }
        });
        wsHelper.connect();
    }

    public void online() {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", OP_CODE_ONLINE);
            // If a put throws, the error is logged and the message is still sent with the fields
            // added before it.
            json.put("userId", gameInfo.getUserId());
            json.put("openId", gameInfo.getOpenId());
            json.put("serverId", gameInfo.getServerId());
            json.put("roleId", gameInfo.getRoleId());
            json.put("roleName", gameInfo.getRoleName());
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        // A fresh DES instance keyed with the app key encrypts each message.
        String content = new DES(gameKey).encrypt(json.toString());
        wsHelper.send(content);
    }

    public void offline() {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", OP_CODE_OFFLINE);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        String content = new DES(gameKey).encrypt(json.toString());
        wsHelper.send(content);
    }

    public void event(String eventKey, String eventValue) {
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", OP_CODE_LOG);
            json.put("type", "event");
            json.put("eventKey", eventKey);
            json.put("eventValue", eventValue);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        String content = new DES(gameKey).encrypt(json.toString());
        wsHelper.send(content);
    }

    public void destroy() {
        // Ends the connection that the constructor opened.
        wsHelper.shutdown();
    }

}
