/*
 * System-DNS resolver that returns a DnsResult for a host, either through InetAddress directly or
 * through a network-bound resolver taken from ResolverCache.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.net.InetAddress;

public class LocalDnsResolver implements DnsResolver<DnsResult> {
    private final Context context;
    private final int resolverType;

    public LocalDnsResolver(Context context, int resolverType) {
        this.context = context;
        this.resolverType = resolverType;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public DnsResult resolve(String host) {
        if (TextUtils.isEmpty(host)) {
            return DnsResult.empty();
        }

        DnsLog.d("LocalDns(domain:%s) start.", host);
        try {
            // Types outside 0..4 use the default system lookup; for example -1 or 5 go to
            // InetAddress.getAllByName, while 0..4 need a context and a cached NetworkBinder.
            if (this.resolverType <= -1 || this.resolverType >= 5) {
                return DnsResultParser.fromAddresses(InetAddress.getAllByName(host));
            }

            if (this.context != null) {
                NetworkBinder resolver = ResolverCache.getResolver(this.context, this.resolverType);
                // A null binder, as ResolverCache returns for a missing entry, gives an empty
                // result.
                return resolver != null ? new DnsResult(resolver.resolveAddresses(host)) : DnsResult.empty();
            }

            return DnsResult.empty();
        } catch (Exception e) {
            return DnsResult.empty();
        }
    }

    @Override
    public String toString() {
        return "LocalDnsImpl{}";
    }
}
