package com.tencent.gcloud.httpdns;

/**
 * A result of one DnsResolver.
 */
public interface DnsRecord {
}
