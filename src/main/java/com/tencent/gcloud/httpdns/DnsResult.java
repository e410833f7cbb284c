package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

/**
 * Addresses given by the local resolver, in any order of families.
 */
public final class DnsResult implements DnsRecord {
    private final String[] ips;

    public DnsResult(String[] ips) {
        this.ips = null == ips ? new String[0] : ips;
    }

    public static DnsResult empty() {
        return new DnsResult(null);
    }

    /**
     * The first IPv4 address, or "0".
     */
    public String getIpString() {
        return firstIp(false);
    }

    /**
     * The first IPv6 address, or "0".
     */
    public String getSecondIpString() {
        return firstIp(true);
    }

    private String firstIp(boolean isInet6) {
        for (String ip : ips) {
            if (!TextUtils.isEmpty(ip) && ip.contains(":") == isInet6) {
                return ip;
            }
        }
        return "0";
    }
}
