package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.net.InetAddress;

public class LocalDnsResolver implements DnsResolver<DnsResult> {
    private final Context context;
    private final int resolverType;

    public LocalDnsResolver(Context context, int i) {
        this.context = context;
        this.resolverType = i;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Empty names and any exception give an empty result. Types 0 to 4 use the cached binder of
     * that type and need a non-null context. Every other type uses the system resolver.
     */
    @Override
    public DnsResult resolve(String str) {
        if (TextUtils.isEmpty(str)) {
            return DnsResult.empty();
        }

        DnsLog.d("LocalDns(domain:%s) start.", str);
        try {
            int i = this.resolverType;
            if (i <= -1 || i >= 5) {
                return DnsResultParser.fromAddresses(InetAddress.getAllByName(str));
            }

            Context context2 = this.context;
            if (context2 != null) {
                NetworkBinder resolver = ResolverCache.getResolver(context2, i);
                return resolver != null ? new DnsResult(resolver.resolveAddresses(str)) : DnsResult.empty();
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
