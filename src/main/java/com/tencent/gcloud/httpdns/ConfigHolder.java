package com.tencent.gcloud.httpdns;

/**
 * Local settings, written by HttpDnsConfig. No server address is set until init gives one.
 */
final class ConfigHolder {
    static String appKey;
    static String secret;
    static String openId;
    static int timeout = 2000;
    private static String serverAddress;

    static String getAppKey() {
        return appKey;
    }

    static void setServerAddress(String address) {
        serverAddress = address;
    }

    static String getServerAddress() {
        return serverAddress;
    }
}
