package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

public class NetworkUtils {
    private static final int PING_TIMEOUT_MILLS = 1000;

    /**
     * The DNS servers of the active network, comma-separated, or "-1" when there are none.
     */
    public static String getLocalDnsServers(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
            StringBuilder servers = new StringBuilder();
            for (InetAddress server : properties.getDnsServers()) {
                servers.append(servers.length() > 0 ? "," : "").append(server.getHostAddress());
            }
            return servers.length() > 0 ? servers.toString() : "-1";
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * The round trip to the Wi-Fi gateway in ms, or -1 when it does not answer within a second or
     * there is no gateway.
     */
    public static int pingGateway(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return -1;
        }
        // DhcpInfo keeps the first octet in the lowest byte
        int gateway = dhcpInfo.gateway;
        InetAddress address = InetAddress.getByAddress(new byte[]{(byte) gateway, (byte) (gateway >> 8),
                (byte) (gateway >> 16), (byte) (gateway >> 24)});
        long start = System.nanoTime();
        if (!address.isReachable(PING_TIMEOUT_MILLS)) {
            return -1;
        }
        return (int) ((System.nanoTime() - start) / 1000000);
    }
}
