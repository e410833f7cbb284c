package com.tencent.tkd.downloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the runners and their slice workers on DownloadThreads ("down-pool-N").
 */
final class DownloadThreadPool {
    static final AtomicInteger threadCounter = new AtomicInteger(0);

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new DownloadThread(runnable);
        }
    });

    private DownloadThreadPool() {
    }

    static Future<?> submit(Runnable runnable) {
        return EXECUTOR.submit(runnable);
    }
}
