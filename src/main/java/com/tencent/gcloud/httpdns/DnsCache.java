/*
 * Caches HTTP DNS results in two concurrent maps, one for IPv6 results and one for the rest, keyed
 * by host and network type, and drops each entry after 75% of its TTL. put stores the result,
 * registers an expiry task on the main executor's thread and schedules that task there. When the
 * task runs later, it removes the entry only if the entry still holds the same result. clearAll
 * empties both maps at once and then, on that same thread, cancels every pending expiry task.
 * Lookups read the maps directly from any thread.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dns缓存，通过域名作为key来获取相应的解析结果
 */
public final class DnsCache {


    /**
     * Concurrent maps are used because put runs on work-executor threads, called from the query
     * runnable, while expiry tasks remove entries on the main executor's thread.
     */
    private final static Map<String, HttpDnsResult> ipv4Cache = new ConcurrentHashMap<String, HttpDnsResult>();
    private final static Map<String, HttpDnsResult> ipv6Cache = new ConcurrentHashMap<String, HttpDnsResult>();

    /**
     * A plain list is enough because every add, every removal and the clearAll loop run as tasks
     * on the main executor, whose single handler thread runs them one at a time.
     */
    private static final List<Runnable> expiryTasks = new ArrayList<>();

    /**
     * 将ttl延迟75%
     *
     * @param ttl ttl
     * @return millis
     */
    private static long toCacheMillis(long ttl) {
        // TTL is read as seconds and cut to three quarters, so an entry expires before the
        // server's TTL does; ttl 600 gives 600*0.75*1000 = 450000 ms, and ttl 0 schedules expiry
        // at once.
        return (long) ((ttl * 0.75) * 1000);
    }


    /**
     * 将dns解析结果存入缓存，依赖于HttpDnsResult中的ttl，在主线程延时执行缓存失效任务
     * 依赖HttpDnsResult中的结果类型来决定存入不同的缓存
     *
     * @param host 域名
     * @param netType 网络类型
     * @param result 要缓存的结果
     * @return 存入成功返回true
     */
    public static boolean put(String host, String netType, HttpDnsResult result) {
        // An empty host or an invalid result is refused: nothing is cached and no expiry is
        // scheduled.
        if (TextUtils.isEmpty(host) || !HttpDnsResult.isValid(result)) {
            return false;
        }

        CacheExpiryTask task;

        if (result.isInet6()) {
            DnsLog.d("Cache for %s(Inet6).", cacheKey(host, netType));
            ipv6Cache.put(cacheKey(host, netType), result);
            task = new CacheExpiryTask(host, netType, true);
        } else {
            DnsLog.d("Cache for %s.", cacheKey(host, netType));
            ipv4Cache.put(cacheKey(host, netType), result);
            task = new CacheExpiryTask(host, netType);
        }

        // The task keeps the exact result it guards, so its later removal cannot drop a newer
        // value stored under the same key.
        task.result = result;

        TaskExecutor executor = DnsExecutors.mainExecutor;
        // The list add is posted rather than done here because put runs on worker threads and the
        // list is only touched on the main executor's thread; it is posted before the delayed
        // expiry, so it is queued ahead of it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                expiryTasks.add(task);
            }
        });

        // 根据返回的ttl ，在主线程延时执行失效任务
        executor.schedule(task, toCacheMillis(result.getTtl()));
        return true;
    }


    public static HttpDnsResult getV4(String host, String netType) {
        return ipv4Cache.get(cacheKey(host, netType));
    }

    public static HttpDnsResult getV6(String host, String netType) {
        return ipv6Cache.get(cacheKey(host, netType));
    }


    // 根据域名生成缓存key
    private static String cacheKey(String host, String netType) {
        // Host and network type are joined by an underscore, e.g. "host" with "wifi" gives
        // "host_wifi"; a null network type becomes "host_null".
        return host + "_" + netType;
    }

    // 清除缓存和缓存任务
    public static void clearAll() {
        DnsLog.d("Cache clean.");
        ipv4Cache.clear();
        ipv6Cache.clear();
        // The maps are cleared at once on the caller's thread, but the cancel loop is posted so it
        // runs on the thread that owns the task list.
        DnsExecutors.mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Runnable task : expiryTasks) {
                    DnsExecutors.mainExecutor.cancel(task);
                }
                expiryTasks.clear();
            }
        });
    }

    /**
     * Removes one cached entry when its delayed time arrives, then drops itself from the
     * pending-task list; isInet6 picks which map it cleans.
     */
    private static class CacheExpiryTask implements Runnable {
        private final String domain;
        private final boolean isInet6;
        private final String netType;
        private HttpDnsResult result;

        public CacheExpiryTask(String domain, String netType) {
            this(domain, netType, false);
        }

        public CacheExpiryTask(String domain, String netType, boolean isInet6) {
            this.domain = domain;
            this.netType = netType;
            this.isInet6 = isInet6;
        }

        @Override
        public void run() {
            // Removal uses the two-argument ConcurrentHashMap remove, which deletes only while the
            // key still maps to this.result; if a later put replaced the value, the entry survives
            // and waits for that put's own task.
            if (!TextUtils.isEmpty(this.domain)) {
                Map<String, HttpDnsResult> cacheMap;
                if (this.isInet6) {
                    DnsLog.d("Remove cache of %s(Inet6) which is expired.", cacheKey(this.domain, this.netType));

                    cacheMap = ipv6Cache;
                } else {
                    DnsLog.d("Remove cache of %s which is expired.", cacheKey(this.domain, this.netType));
                    cacheMap = ipv4Cache;
                }
                ((ConcurrentHashMap<String, HttpDnsResult>) cacheMap).remove(cacheKey(this.domain, this.netType), this.result);
            }

            // Runs on the main executor's thread, so removing itself here keeps clearAll from
            // cancelling tasks that already ran.
            expiryTasks.remove(this);
        }
    }
}
