package com.tencent.turing;

import android.content.Context;

/**
 * The connection types HttpTransport tells apart, and the device's HTTP proxy.
 */
public final class NetworkUtil {
    public enum ConnectionType {
        CONN_NONE, CONN_WIFI, CONN_CMNET, CONN_CMWAP
    }

    private NetworkUtil() {
    }

    /**
     * @return the proxy host, or null when there is none
     */
    @SuppressWarnings("deprecation")
    public static String getProxyHost(Context context) {
        return android.net.Proxy.getHost(context);
    }

    /**
     * @return the proxy port, or -1 when there is none
     */
    @SuppressWarnings("deprecation")
    public static int getProxyPort(Context context) {
        return android.net.Proxy.getPort(context);
    }
}
