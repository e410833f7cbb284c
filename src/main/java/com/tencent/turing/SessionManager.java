package com.tencent.turing;

import android.text.TextUtils;

/**
 * The client's session with the risk server: its key encrypts every packet but the sync itself
 * (cmd 152), and its id goes in each request's header.
 */
public class SessionManager {
    public static final int CMD_SYNC = 152;

    private ConfigMessage config = new ConfigMessage();

    public boolean needsSync() {
        return TextUtils.isEmpty(config.key) || TextUtils.isEmpty(config.sessionId);
    }

    public Request buildSyncRequest() {
        return new Request.RequestBuilder(CMD_SYNC, CMD_SYNC, 1)
                .setBody(config)
                .setResponseType(new ConfigMessage()).build();
    }

    public void applyConfig(ConfigMessage config) {
        this.config = config;
    }

    public String getKey() {
        return config.key;
    }

    public String getSessionId() {
        return config.sessionId;
    }
}
