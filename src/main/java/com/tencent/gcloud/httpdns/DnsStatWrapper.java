/*
 * Wraps a resolver and times its resolve call, keeping the start time and delay in public fields
 * that the task reads after a timeout and for reporting. The delay is written once: the first
 * nonzero value set by recordDnsEnd or markFailed stays. As a result, a stamp made at timeout is
 * not overwritten when the lookup later returns.
 */
package com.tencent.gcloud.httpdns;

/**
 * dns 统计代理。该代理会给真实的DNS实现增加开始时间、结束时间、耗时等统计信息。
 */
public final class DnsStatWrapper<T extends DnsRecord> implements DnsResolver<T> {

    // dns起始时间
    public long dnsStartTime = 0;
    // DNS延迟时间
    public int dnsDelayMs = 0;

    private DnsResolver<T> realDns;

    /**
     * A null resolver is rejected with DnsException, so realDns is set for the whole life of the
     * wrapper.
     */
    public DnsStatWrapper(DnsResolver<T> realDns) throws DnsException {
        if (realDns == null) {
            throw new DnsException("realDns == null");
        }
        this.realDns = realDns;
    }

    @Override
    public int getPriority() {
        int retryCount = 0;
        if (realDns != null) {
            retryCount = this.realDns.getPriority();
        }
        return retryCount;
    }

    @Override
    public T resolve(String host) {

        // 请求域名解析，记录该次请求的起始时间
        this.dnsStartTime = System.currentTimeMillis();
        // Runs on the calling thread and blocks until the wrapped resolver returns.
        T t = this.realDns.resolve(host);
        // 当前请求结束，记录统计时间
        this.recordDnsEnd();
        return t;
    }

    /**
     * 标记dns耗时的结束时间
     */
    public void recordDnsEnd() {
        // Once set, the delay is kept, and a delay of -1 from markFailed also blocks later stamps;
        // with start 1000 and now 1250 it records 250.
        if (this.dnsDelayMs != 0) {
            return;
        }

        // 设置dns起始时间，理论上应该都是>0的，兼容下
        if (this.dnsStartTime > 0L) {
            // 有请求时，返回请求的时间
            this.dnsDelayMs = (int) (System.currentTimeMillis() - this.dnsStartTime);
        }
    }

    /**
     * 标记失败的任务
     */
    public void markFailed() {
        // -1 marks a channel that was not awaited; getTotalDnsTime treats it as zero.
        this.dnsDelayMs = -1;
    }

    @Override
    public String toString() {
        return "DnsStatWrapper{" +
                "dnsStartTime=" + dnsStartTime +
                ", dnsDelay=" + dnsDelayMs +
                ", mRealDns=" + realDns +
                '}';
    }
}
