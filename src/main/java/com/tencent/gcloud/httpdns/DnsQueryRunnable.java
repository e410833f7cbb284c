package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public final class DnsQueryRunnable<T extends DnsRecord> implements Runnable{

    private String netType;
    private CountDownLatch latch;
    private DnsResolver<T> resolver;
    //查询域名
    private String domain;
    //用来回传解析结果
    private T result;
    //查询类型，可能为IPV4和IPV6，用来过滤解析服务器那边返回的不符合条件的解析结果
    private int queryType;

    public DnsQueryRunnable(CountDownLatch latch, DnsResolver<T> resolver, String domain,String netType, int queryType) {
        this.latch = latch;
        this.resolver = resolver;
        this.domain = domain;
        this.netType = netType;
        this.queryType = queryType;
    }

    public T getResult(){
        return this.result;
    }

    @Override
    public void run() {

        // Early returns skip countDown, so the waiter runs until its timeout.
        if (latch == null || resolver == null || TextUtils.isEmpty(domain)) {
            return;
        }
        int netTypeNum = Objects.equals(this.netType, "cellular") ? 0 :
                Objects.equals(this.netType, "wifi") ? 1 : -1;
        // Type 3 always passes. Otherwise every bit of queryType must be in the mask. For example,
        // mask 1 with type 2 gives 1&2=0, not 2, so the query is skipped and counts down at once.
        if(this.queryType!= 3&&this.queryType!=(NetworkTypeMapper.getNetTypeMask(netTypeNum)&this.queryType)){
            latch.countDown();
            return;
        }

        try {
            this.result = resolver.resolve(domain);
            DnsLog.d("%s resolve %s: %s", resolver, domain, result);

            if (result instanceof HttpDnsResult && HttpDnsResult.isValid(((HttpDnsResult)result))){
                DnsLog.d("Cache httpDns.");

                // Valid HTTP results are cached before countDown, so the waiting task and later tasks
                // can see them.
                DnsCache.put(domain, netType,((HttpDnsResult) result));
            }
        } finally {
            // Also reached if resolve throws, so the waiter returns without its timeout.
            latch.countDown();
        }
    }
}
