package com.tencent.gcloud.httpdns;

public interface DnsResolver<T extends DnsRecord> {
    int getPriority();

    T resolve(String host);
}
