package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

/**
 * One answer of the HTTP DNS server: the addresses of one family, their ttl in seconds and the
 * client address the server saw. The family is read from the address text.
 */
public final class HttpDnsResult implements DnsRecord {
    private static final HttpDnsResult EMPTY = new HttpDnsResult(new String[0], 0, "");

    private final String[] ips;
    private final long ttl;
    private final String clientIp;

    public HttpDnsResult(String[] ips, long ttl, String clientIp) {
        this.ips = ips;
        this.ttl = ttl;
        this.clientIp = clientIp;
    }

    public static HttpDnsResult empty() {
        return EMPTY;
    }

    public static boolean isValid(HttpDnsResult result) {
        return null != result && result.ips.length > 0 && !TextUtils.isEmpty(result.ips[0]);
    }

    public boolean isInet6() {
        return isValid(this) && ips[0].contains(":");
    }

    public boolean isInet4() {
        return isValid(this) && !ips[0].contains(":");
    }

    public long getTtl() {
        return ttl;
    }

    public String getIps() {
        return TextUtils.join(";", ips);
    }

    public String getClientIp() {
        return clientIp;
    }
}
