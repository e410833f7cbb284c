package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONObject;

/**
 * Ping monitor settings of the cloud config (ms and packets a round).
 */
public class IcmpConfig {
    private int soTimeout = 500;
    private int sendCount = 1;
    private int sendInterval = 50;
    private int freq = 1000;

    public IcmpConfig(JSONObject obj) {
        soTimeout = obj.optInt("soTimeout", soTimeout);
        sendCount = obj.optInt("sendCount", sendCount);
        sendInterval = obj.optInt("sendInterval", sendInterval);
        freq = obj.optInt("freq", freq);
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public int getSendCount() {
        return sendCount;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public int getFreq() {
        return freq;
    }
}
