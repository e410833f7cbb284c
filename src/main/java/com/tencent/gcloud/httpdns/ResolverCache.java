/*
 * Process-wide cache of one NetworkBinder per resolver type 0..4, created on first request and
 * prepared right away. Each type has its own lock object, so preparing one type, which can block
 * while waiting for a network, does not hold up lookups of other types. A binder that still has no
 * network is prepared again once its entry is older than five minutes.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResolverCache {

    private static class CacheEntry {
        public NetworkBinder resolver;
        /**
         * Time of creation or of the last re-prepare; drives the five-minute retry window.
         */
        public long createdTime;

        private CacheEntry() {
        }
    }

    private static final Map<Integer, CacheEntry> resolverCache;
    /**
     * One lock per type, created lazily under the class lock so two threads cannot install
     * different locks for the same type.
     */
    private static final Object[] locks;

    public static NetworkBinder getResolver(Context context, int type) {
        // Types outside 0..4 get no binder; for example 5 returns null.
        if (type < 0 || type >= 5) {
            return null;
        }
        Object lock;
        synchronized (ResolverCache.class) {
            if (locks[type] == null) {
                locks[type] = new Object();
            }
            lock = locks[type];
        }
        synchronized (lock) {
            if (!resolverCache.containsKey(type)) {
                NetworkBinder binder = NetworkBinderFactory.create(type);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.createdTime = System.currentTimeMillis();
                cacheEntry.resolver = binder;
                // The entry is stored before prepareBinding, so even a failed prepare leaves a
                // binder that later calls return and retry.
                resolverCache.put(type, cacheEntry);
                binder.prepareBinding(context);
                return binder;
            }

            CacheEntry cacheEntry = resolverCache.get(type);
            if (cacheEntry == null) {
                resolverCache.remove(type);
                return null;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Retry binding when no network is bound and the last attempt is older than five minutes.
            if (!(cacheEntry.resolver == null || cacheEntry.resolver.getCurrentNetwork() != null || currentTimeMillis - cacheEntry.createdTime <= 300000)) {
                cacheEntry.resolver.prepareBinding(context);
                // The timer restarts after the retry, so a binder that still has no network is
                // re-prepared at most once per 300000 ms.
                cacheEntry.createdTime = System.currentTimeMillis();
            }
            return cacheEntry.resolver;
        }
    }

    static {
        resolverCache = new ConcurrentHashMap<>();
        locks = new Object[5];
    }

    public static boolean isResolverReady(int type) {
        // Negative types need no binder and count as ready; a type never requested counts as not
        // ready.
        if (type < 0) {
            return true;
        }
        if (!resolverCache.containsKey(type)) {
            return false;
        }
        // Ready means the cached binder currently reports a network; once that network is cleared
        // this turns false again.
        return resolverCache.get(type).resolver.getCurrentNetwork() != null;
    }
}
