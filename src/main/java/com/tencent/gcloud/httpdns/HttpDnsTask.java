/*
 * Resolves one domain for one network type by running a local DNS lookup and up to two HTTP DNS
 * lookups, for IPv4 and IPv6, on work threads, then merging their addresses. run works out which
 * address families the network stack needs and skips network queries when the cache covers every
 * needed family. Otherwise it waits on latches bounded by the configured timeout and stamps the
 * timing of channels that have not answered. Results and per-channel timings stay in fields.
 * getResolvedIps and buildReportMap return placeholders or an empty map until run has set
 * finished.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 解析任务。
 * 包含服务端通道和操作系统本地解析通道
 * 获取域名解析时的耗时信息
 * 获取各通道解析出的ip信息
 */
public final class HttpDnsTask implements Runnable {

    /**
     * "0" marks an invalid task: it stays when the given domain is null or empty, and run then
     * finishes at once with the default result.
     */
    private String domain = "0";
    private String netType;
    /**
     * Address-family bit mask, where bit 1 is IPv4 and bit 2 is IPv6. It stays 3, both families,
     * unless the resolver is ready for this network type.
     */
    private int netStack = 3;

    private DnsStatWrapper<DnsResult> localDnsStat;

    private DnsResult localDnsResult = DnsResult.empty();


    private final int httpDnsMode;
    private DnsStatWrapper<HttpDnsResult> httpDnsV4Stat;
    private DnsStatWrapper<HttpDnsResult> httpDnsV6Stat;
    private HttpDnsResult httpDnsV4Result = HttpDnsResult.empty();
    private HttpDnsResult httpDnsV6Result = HttpDnsResult.empty();

    /**
     * The default holds "0" for both families until run merges real results.
     */
    private ResolvedIps resolvedIps = ResolvedIps.getDefault();

    /**
     * Gates the public getters; every exit of run sets it.
     */
    private boolean finished = false;

    private Context context;

    // 初始化，如果域名非法解析结果直接返回"0"
    public HttpDnsTask(Context context, int httpDnsMode, String domain, String netType) {
        this.context = context;
        this.httpDnsMode = httpDnsMode;
        this.netType = netType;
        if (!TextUtils.isEmpty(domain)) {
            this.domain = domain;
        }
    }

    private boolean v4CacheHit = false;

    /**
     * Returns true when IPv4 is not needed, or when a cached IPv4 result was found and copied into
     * httpDnsV4Result; only a miss on a needed family returns false.
     */
    private boolean tryV4Cache(boolean isInet4) {
        boolean useCache = !isInet4;
        if (isInet4) {
            // 获取缓存，已在缓存判断是否过期
            HttpDnsResult pCache = DnsCache.getV4(domain, netType);
            if (pCache != null) {
                DnsLog.d("HttpDns cache for Inet hit.");
                httpDnsV4Result = pCache;
                useCache = true;
                v4CacheHit = true;
            }
        }

        return useCache;
    }

    // IPV6缓存状态默认为false
    private boolean v6CacheHit = false;

    /**
     * Same rule as tryV4Cache, applied to IPv6: true when IPv6 is not needed or when the cache
     * held a result.
     */
    private boolean tryV6Cache(boolean isInet6) {
        boolean useCache = !isInet6;
        if (isInet6) {
            // 获取缓存，已在缓存判断是否过期
            HttpDnsResult pCache = DnsCache.getV6(domain, netType);
            if (pCache != null) {
                DnsLog.d("HttpDns cache for Inet6 hit.");
                httpDnsV6Result = pCache;
                useCache = true;
                v6CacheHit = true;
            }
        }

        return useCache;
    }

    // 获取从域名开始解析到解析结束的时间
    public int getTotalDnsTime() {
        // 本地DNS解析耗时
        int maxDelay = localDnsStat == null || localDnsStat.dnsDelayMs <= 0 ? 0 : localDnsStat.dnsDelayMs;
        // The total is the slowest channel, not the sum, because the channels run in parallel;
        // local 120, IPv4 300 and no IPv6 gives 300. A local delay of -1 from markFailed counts as
        // zero.
        if (httpDnsV4Stat != null && httpDnsV4Stat.dnsDelayMs > maxDelay) {
            maxDelay = httpDnsV4Stat.dnsDelayMs;
        }

        if (httpDnsV6Stat != null && httpDnsV6Stat.dnsDelayMs > maxDelay) {
            maxDelay = httpDnsV6Stat.dnsDelayMs;
        }

        return maxDelay;
    }

    // 获取当前域名的ip地址信息(合并到的ipv4和ipv6)，如果task没有执行结束，结果为"0"
    public String[] getResolvedIps() {
        // Before run finishes, both slots are "0"; afterwards index 0 holds the IPv4 address and
        // index 1 the IPv6 one.
        if (!finished) {
            return new String[]{"0", "0"};
        } else {
            return resolvedIps.getIpStrings();
        }
    }

    // 准备上报信息
    public Map<String, String> buildReportMap() {
        Map<String, String> params = new HashMap<>(24);

        // An unfinished task reports nothing.
        if (!finished) {
            return params;
        }

        params.put("dns_total_result", resolvedIps.toString());
        //总耗时
        int hdnsTotalTimeMs = getTotalDnsTime();
        params.put("dns_total_time_ms", String.valueOf(hdnsTotalTimeMs));
        params.put("dns_ips", resolvedIps.ipv4Entry.ip);
        params.put("dns_4a_ips", resolvedIps.ipv6Entry.ip);

        // ldns + http

        params.put("channel", "http");
        params.put("domain", domain);
        params.put("net_stack", String.valueOf(netStack));
        // ldns开始
        params.put("ldns_ip", ldnsIpString());
        params.put("ldns_time", String.valueOf(localDnsStat != null ? localDnsStat.dnsDelayMs : 0));
        //end ldns

        //IPV4开始
        params.put("isCache", String.valueOf(v4CacheHit ? 1 : 0));
        // 0 when the IPv4 result, whether from the cache or a query, is valid, else -1.
        params.put("hdns_a_err_code", String.valueOf(HttpDnsResult.isValid(httpDnsV4Result) ? 0 : -1));
        //错误信息写死空串
        params.put("hdns_a_err_msg", "");
        params.put("hdns_ip", httpDnsV4Result.getIps());
        params.put("ttl", String.valueOf(httpDnsV4Result.getTtl()));
        params.put("clientIP", httpDnsV4Result.getClientIp());
        params.put("hdns_time", String.valueOf(httpDnsV4Stat != null ? httpDnsV4Stat.dnsDelayMs : 0));
        params.put("hdns_a_retry", String.valueOf(httpDnsV4Stat != null ? httpDnsV4Stat.getPriority() : 0));
        //ipv4 END

        //ipv6开始
        params.put("hdns_4a_cache_hit", String.valueOf(v6CacheHit));
        params.put("hdns_4a_err_code", String.valueOf(HttpDnsResult.isValid(httpDnsV6Result) ? 0 : -1));
        //错误信息写死空串
        params.put("hdns_4a_err_msg", "");
        params.put("hdns_4a_ips", httpDnsV6Result.getIps());
        params.put("hdns_4a_ttl", String.valueOf(httpDnsV6Result.getTtl()));
        params.put("hdns_4a_client_ip", httpDnsV6Result.getClientIp());
        params.put("hdns_4a_time_ms", String.valueOf(httpDnsV6Stat != null ? httpDnsV6Stat.dnsDelayMs : 0));
        params.put("hdns_4a_retry", String.valueOf(httpDnsV6Stat != null ? httpDnsV6Stat.getPriority() : 0));
        //ipv6 END

        //开关及网络类型状态
        params.put("useHttpDns", String.valueOf(httpDnsMode));
        params.put("hdns_retry_ctl", String.valueOf(HttpDnsConfig.getRetryCount()));
        params.put("hdns_4a_retry_ctl", String.valueOf(HttpDnsConfig.getRetryControl()));

        return params;
    }

    private String ldnsIpString() {
        String ldns = "";
        // 0,0还是当做无效，不上报
        if (!("0".equals(localDnsResult.getIpString()) && "0".equals(localDnsResult.getSecondIpString()))) {
            // When both addresses are "0" there was no answer, and an empty string is reported;
            // otherwise they are joined, e.g. "x,0" when only the first exists.
            ldns = localDnsResult.getIpString() + "," + localDnsResult.getSecondIpString();
        }

        return ldns;
    }

    // 开始执行dns任务，同步执行完所有通道的解析
    @Override
    public void run() {
        // 任务无效
        if ("0".equals(domain)) {
            // Nothing is resolved, and resolvedIps keeps its "0" defaults.
            this.finished = true;
            return;
        }

        // Network type names map to 0 for cellular, 1 for wifi and -1 for anything else, including
        // null.
        int netTypeNum = Objects.equals(netType, "cellular") ? 0 :
                Objects.equals(netType, "wifi") ? 1 : -1;

        // Without a ready resolver for this network, both families are tried.
        if (ResolverCache.isResolverReady(netTypeNum)) {
            this.netStack = NetworkTypeMapper.getNetTypeMask(netTypeNum);
        }

        // A mask of 0 means no usable stack, so the task finishes with the default result.
        if (this.netStack == 0) {
            this.finished = true;
            return;
        }

        boolean isInet4 = (netStack & 1) == 1;
        boolean isInet6 = (netStack & 2) == 2;
        // 两种缓存都要查询，不能短路
        boolean useCache = tryV4Cache(isInet4) & tryV6Cache(isInet6);
        DnsLog.d("%suseCache: %b", "[Test]", useCache);

        // Network queries run only when at least one needed family missed the cache; otherwise the
        // cached results go straight to the merge.
        if (!useCache) {
            try {
                // The local DNS channel is always set up when querying, whatever httpDnsMode is.
                this.localDnsStat = new DnsStatWrapper<DnsResult>(new LocalDnsResolver(this.context, netTypeNum));

                // HTTP DNS is used only in modes 1 and 2; any other mode leaves both HTTP wrappers
                // null, so only local DNS runs.
                if (1 == this.httpDnsMode ||
                        2 == this.httpDnsMode) {
                    if (isInet4 && !v4CacheHit) {
                        this.httpDnsV4Stat = new DnsStatWrapper<HttpDnsResult>(
                                new HttpDnsRequester(context, netTypeNum, HttpDnsConfig.getRetryCount()));
                    }
                    // The IPv6 HTTP query is also skipped when the stack is exactly 2, IPv6 only,
                    // so on that stack no IPv6 HTTP DNS query is made.
                    if (isInet6 && !v6CacheHit && 2 != this.netStack) {
                        this.httpDnsV6Stat = new DnsStatWrapper<HttpDnsResult>(
                                new HttpDnsRequester(context, netTypeNum, HttpDnsConfig.getRetryControl(), true));
                    }
                }
            } catch (DnsException ignored) {
            }

            // localDns + httpDns
            CountDownLatch ldnsLatch = new CountDownLatch(1);

            // Query type 3 bypasses the mask check in DnsQueryRunnable, and local DNS has its own
            // latch, so the HTTP wait below does not include it.
            DnsQueryRunnable ldnsQuery = new DnsQueryRunnable<DnsResult>(ldnsLatch, this.localDnsStat, this.domain, netType, 3);
            DnsExecutors.workExecutor.execute(ldnsQuery);

            CountDownLatch httpDnsLatch;
            // The count matches the number of HTTP queries started, and each of them counts down
            // exactly once, even when the mask check skips it or resolve throws. A count of 0
            // makes the await return true at once.
            if (this.httpDnsV4Stat != null && this.httpDnsV6Stat != null) {
                httpDnsLatch = new CountDownLatch(2);
            } else if (this.httpDnsV4Stat != null || this.httpDnsV6Stat != null) {
                httpDnsLatch = new CountDownLatch(1);
            } else {
                httpDnsLatch = new CountDownLatch(0);
            }

            DnsQueryRunnable hdnsv4Query = null;
            DnsQueryRunnable hdnsv6Query = null;
            if (this.httpDnsV4Stat != null) {
                // Types 1 and 2 are checked against the network mask inside DnsQueryRunnable. A
                // query it skips counts down at once, with no result.
                hdnsv4Query = new DnsQueryRunnable<HttpDnsResult>(httpDnsLatch, this.httpDnsV4Stat, this.domain, netType, 1);
                DnsExecutors.workExecutor.execute(hdnsv4Query);
            }
            if (this.httpDnsV6Stat != null) {
                hdnsv6Query = new DnsQueryRunnable<HttpDnsResult>(httpDnsLatch, this.httpDnsV6Stat, this.domain, netType, 2);
                DnsExecutors.workExecutor.execute(hdnsv6Query);
            }

            // Marks the start of the shared wait; the local DNS wait later gets only what is left
            // of the same timeout.
            long currentSys = System.currentTimeMillis();

            // 被中断时按未超时处理
            boolean notTimeout = true;
            // 等待解析结束
            try {
                // False means the timeout passed before every HTTP query counted down; an
                // interrupt leaves notTimeout true.
                notTimeout = httpDnsLatch.await(HttpDnsConfig.getTimeout(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }

            // Results are read even after a timeout, so a query that is still running leaves
            // getResult null. Only a valid IPv4 result replaces the field, which otherwise keeps a
            // cache hit or the empty default.
            if (hdnsv4Query != null) {
                HttpDnsResult result = (HttpDnsResult) hdnsv4Query.getResult();
                if (HttpDnsResult.isValid(result) && result.isInet4()) {
                    this.httpDnsV4Result = result;
                }
            }

            if (hdnsv6Query != null) {
                HttpDnsResult result = (HttpDnsResult) hdnsv6Query.getResult();
                if (HttpDnsResult.isValid(result) && result.isInet6()) {
                    this.httpDnsV6Result = result;
                }
            }

            // 超过指定时间，记录统计时间
            if (!notTimeout) {
                DnsLog.d("HttpDns(domain:%s), timeout", this.domain);
                // Stamps the elapsed time on channels still running; a channel that already
                // finished keeps its delay because recordDnsEnd writes only once.
                this.localDnsStat.recordDnsEnd();

                if (this.httpDnsV4Stat != null) {
                    this.httpDnsV4Stat.recordDnsEnd();

                }
                if (this.httpDnsV6Stat != null) {
                    this.httpDnsV6Stat.recordDnsEnd();
                }
            } else {
                DnsLog.d("HttpDns(domain:%s), not timeout", this.domain);
                // 如果开启了httpdns，但是service返回的dns结果不完整;或者未开启httpdns，只跑本地dns.上述两种情况之一， 等待ldns
                boolean waitForLocalDns =
                        (hdnsv4Query != null && !HttpDnsResult.isValid(this.httpDnsV4Result) || (hdnsv4Query == null && hdnsv6Query == null));
                // && binds tighter than ||, so local DNS is awaited when the IPv4 HTTP query ran
                // but gave no valid result, or when no HTTP query ran at all. An IPv6 failure
                // alone does not cause a wait; in that case local DNS is marked -1, and its answer
                // is still read below if it has arrived.
                if (waitForLocalDns) {
                    DnsLog.d("LocalDns(domain:%s), wait for local dns", this.domain);
                    boolean localTimeout = false;
                    try {
                        // The local wait uses what remains of the timeout: 2000 ms with 800 ms
                        // already spent gives 1200 ms. If nothing is left there is no wait, and
                        // localTimeout stays false.
                        int remainMills =
                                HttpDnsConfig.getTimeout() - (int) (System.currentTimeMillis() - currentSys);
                        if (remainMills > 0) {
                            localTimeout = !ldnsLatch.await(remainMills, TimeUnit.MILLISECONDS);
                        }
                    } catch (InterruptedException ignored) {

                    }

                    // 如果ldns未在规定时间内返回的话，将此次解析标记为完成
                    if (localTimeout) {
                        // Local DNS did not answer in time, so its delay is stamped now.
                        this.localDnsStat.recordDnsEnd();
                    }
                } else {
                    this.localDnsStat.markFailed();
                }
            }

            DnsLog.d("LocalDns(domain:%s), get rsp", this.domain);

            // The result is read whether or not local DNS finished; a null result keeps the empty
            // default.
            DnsResult result = (DnsResult) ldnsQuery.getResult();
            if (result != null) {
                this.localDnsResult = result;
            }
        }


        // 执行IP合并
        // 获取域名的ldns、httpdns等通道解析源数据
        this.resolvedIps = ResultMerger.merge(this.netStack,
                this.localDnsResult, this.httpDnsV4Result, this.httpDnsV6Result);


        // 标记结束
        this.finished = true;
    }
}
