/*
 * Holds the final IPv4 and IPv6 address strings for one resolution, with "0" standing for no
 * address in either slot.
 */
package com.tencent.gcloud.httpdns;

/**
 * dns解析结果
 */
public final class ResolvedIps {

    public static class IpEntry {

        public String ip;
        /**
         * A shared "0" entry used by the default instance and for any family given no entry.
         */
        static final IpEntry DEFAULT_ENTRY = new IpEntry();

        private IpEntry() {
            ip = "0";
        }

        public IpEntry(String ip, int sourceType) {
            this.ip = ip;
        }

    }

    // static resolvedIps进行缓存
    private final static ResolvedIps defaultInstance = new ResolvedIps();


    public IpEntry ipv4Entry;
    public IpEntry ipv6Entry;

    /**
     * Backs getDefault, which returns this same instance on every call, so both of its slots are
     * "0".
     */
    private ResolvedIps() {
        ipv4Entry = ipv6Entry = IpEntry.DEFAULT_ENTRY;
    }

    public ResolvedIps(int netStack, IpEntry serverEntryV4, IpEntry serverEntryV6) {

        NetworkTypeMapper.validateNetType(netStack);

        ipv4Entry = IpEntry.DEFAULT_ENTRY;
        ipv6Entry = IpEntry.DEFAULT_ENTRY;

        // A null entry leaves that family at the shared "0" entry.
        if (null != serverEntryV4) {
            ipv4Entry = serverEntryV4;
        }

        if (null != serverEntryV6) {
            ipv6Entry = serverEntryV6;
        }
    }

    public static ResolvedIps getDefault() {
        return defaultInstance;
    }

    public String[] getIpStrings() {

        String[] ipStrings = new String[2];
        ipStrings[0] = ipv4Entry.ip;
        ipStrings[1] = ipv6Entry.ip;
        return ipStrings;
    }

    @Override
    public String toString() {
        String[] results = getIpStrings();

        // Yields "v4;v6", e.g. "0;0" for the default instance.
        if (null != results && results.length == 2) {
            return results[0] + ";" + results[1];
        } else {
            return "0;0";
        }
    }
}
