/*
 * Holds two executors shared across the process: a bounded pool of up to five threads for general
 * background work, and a single-thread executor that takes one job at a time. Both submit methods
 * return false instead of queuing when their executor is missing, shut down or full, so init must
 * be called before any work is accepted. Rejections that get past these checks reach the logging
 * handler rather than throwing.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPoolManager {
    ThreadPoolExecutor cachedThreadPoolExecutor;
    ThreadPoolExecutor singleThreadPoolExecutor;
    int cacheMaxPoolSize = 5;
    int cacheKeepAlive = 10; // 10s
    int cacheQueueSize = 10;
    /**
     * True from the moment a single-executor job is accepted until it finishes; it is the only
     * admission gate for that executor.
     */
    private final AtomicBoolean singleBusy = new AtomicBoolean(false);

    /**
     * Replaces the default abort policy: a rejected task is logged and dropped, so execute does
     * not throw RejectedExecutionException.
     */
    RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtil.e("TGPATask", String.format("execute runable ERROR:%s,%s", r.toString(), executor.toString()));
        }
    };

    private static class ThreadPoolManagerInstance {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerInstance.INSTANCE;
    }

    //execute task
    public boolean executeTaskByCachedExecutor(Runnable r) {
        if(cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown() || cachedThreadPoolExecutor.isTerminating() || cachedThreadPoolExecutor.isTerminated()){
            LogUtil.e("TGPATask", "cachedThreadPoolExecutor is null or shutdown");
            return false;
        }

        // The queue check and execute are separate steps, so concurrent callers can still push a
        // task into the rejection handler.
        if(cachedThreadPoolExecutor.getQueue().size() >= cacheQueueSize){
            LogUtil.e("TGPATask", "cachedThreadPoolExecutor queue is full");
            return false;
        }

        cachedThreadPoolExecutor.execute(r);
        return true;
    }

    public boolean executeTaskBySingleExecutor(Runnable r) {
        if(singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown() || singleThreadPoolExecutor.isTerminating() || singleThreadPoolExecutor.isTerminated()){
            LogUtil.e("TGPATask", "singleThreadPoolExecutor is null or shutdown");
            return false;
        }

        // compareAndSet checks and claims the flag in one atomic step, so two concurrent callers
        // cannot both get through.
        if(!singleBusy.compareAndSet(false, true)){
            LogUtil.e("TGPATask", "singleThreadPoolExecutor queue is full");
            return false;
        }

        // The wrapper clears the flag in finally even when r throws; without it the single
        // executor would refuse every later job.
        singleThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    singleBusy.set(false);
                }
            }
        });
        return true;
    }

    //create the executors if missing or shut down
    public void init(){
        // Calling init again leaves live executors alone and rebuilds only one that is null or
        // shut down.
        if(cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown()){
            // With a core size of zero, one worker runs queued tasks and more threads, up to five,
            // start only once the ten-slot queue is full; idle extra threads exit after ten
            // seconds.
            cachedThreadPoolExecutor = new ThreadPoolExecutor(
                    0,
                    cacheMaxPoolSize,
                    cacheKeepAlive,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(cacheQueueSize),
                    handler);
        }

        if(singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown()){
            singleThreadPoolExecutor = new ThreadPoolExecutor(
                    1,
                    1,
                    0,
                    TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(1),
                    handler);
            // Resets the flag because a job dropped by the old executor could have left it set.
            singleBusy.set(false);
        }
    }
}
