package com.tencent.gcloud.httpdns;

/**
 * Per family that the net stack has: the first address of a valid HTTP DNS answer, else the local
 * DNS address, else "0".
 */
final class ResultMerger {
    private static final int SOURCE_LOCAL = 0;
    private static final int SOURCE_HTTP = 1;

    static ResolvedIps merge(int netStack, DnsResult local, HttpDnsResult v4, HttpDnsResult v6) {
        ResolvedIps.IpEntry v4Entry = (netStack & 1) == 1 ? pick(v4, local.getIpString()) : null;
        ResolvedIps.IpEntry v6Entry = (netStack & 2) == 2 ? pick(v6, local.getSecondIpString()) : null;
        return new ResolvedIps(netStack, v4Entry, v6Entry);
    }

    private static ResolvedIps.IpEntry pick(HttpDnsResult http, String localIp) {
        if (HttpDnsResult.isValid(http)) {
            return new ResolvedIps.IpEntry(http.getIps().split(";")[0], SOURCE_HTTP);
        }
        return "0".equals(localIp) ? null : new ResolvedIps.IpEntry(localIp, SOURCE_LOCAL);
    }
}
