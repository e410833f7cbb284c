package com.tencent.turingsmi.sdk;

/**
 * The engine's settings: the sample quotas and the risk server's address.
 */
public class TuringSMIConfig {
    private int mMaxSamplesLimitDaily = 100;
    private int mMaxSamplesLimitPerTime = 10;
    private String mServerUrl;

    public int getMaxSamplesLimitDaily() {
        return mMaxSamplesLimitDaily;
    }

    public int getMaxSamplesLimitPerTime() {
        return mMaxSamplesLimitPerTime;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    /**
     * Samples allowed in a rolling 24 h window.
     */
    public TuringSMIConfig setMaxSamplesLimitDaily(int maxSamplesLimitDaily) {
        mMaxSamplesLimitDaily = maxSamplesLimitDaily;
        return this;
    }

    /**
     * Samples allowed in one sampling session.
     */
    public TuringSMIConfig setMaxSamplesLimitPerTime(int maxSamplesLimitPerTime) {
        mMaxSamplesLimitPerTime = maxSamplesLimitPerTime;
        return this;
    }

    /**
     * The risk server's address; unset, the client's built-in address is used.
     */
    public TuringSMIConfig setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
        return this;
    }
}
