/*
 * Provides the two executors the resolver code runs on. mainExecutor runs tasks one at a time on a
 * HandlerThread and can delay and cancel them, which the cache uses for expiry. workExecutor runs
 * blocking lookups on a cached pool of threads. Every task either executor runs is wrapped, so an
 * Exception is logged instead of escaping to the handler or pool thread.
 */
package com.tencent.gcloud.httpdns;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class DnsExecutors {

    /**
     * Creating it starts the HandlerThread and binds a Handler to its looper, so that thread
     * exists from the first use of this class.
     */
    public static final TaskExecutor mainExecutor = new MainThreadExecutor();

    public static final TaskExecutor workExecutor = new WorkThreadExecutor();

    /**
     * Null tasks are ignored, and any Exception is caught and logged, so one failing task does not
     * end the handler loop or a pool thread; Errors still propagate.
     */
    private static Runnable wrapTask(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Exception ex) {
                    DnsLog.w(ex, "Run task in executor failed");
                }
            }
        };
    }

    private static class WorkThreadExecutor implements TaskExecutor {

        /**
         * A cached pool creates threads on demand and reuses idle ones, so concurrent lookups each
         * get a thread with no fixed limit.
         */
        private Executor threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named httpdns-work-0, httpdns-work-1 and so on; the counter is
                // atomic because the pool may create threads concurrently.
                Thread thread = new Thread(r, "httpdns-work-" + counter.getAndIncrement());
                // Threads are forced to be non-daemon whatever the creating thread was.
                if (thread.isDaemon()) {
                    thread.setDaemon(false);
                }
                return thread;
            }
        });

        @Override
        public void cancel(Runnable task) {
        }

        @Override
        public void schedule(Runnable task, long delayMillis) {
        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                threadPool.execute(wrapTask(task));
            }
        }
    }

    private static class MainThreadExecutor implements TaskExecutor {

        private Handler handler;

        /**
         * Maps each caller's task to the wrapper actually posted, because Handler.removeCallbacks
         * matches the posted Runnable and callers only hold the original.
         */
        private Map<Runnable, Runnable> pendingTasks = new ConcurrentHashMap<>();

        MainThreadExecutor() {
            HandlerThread thread = new HandlerThread("httpdns-main");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        @Override
        public void cancel(Runnable task) {
            if (task != null) {
                // Removing the map entry and then the callback leaves a task that already started
                // unaffected; an unknown or finished task is a no-op.
                Runnable wrappedTask = pendingTasks.remove(task);
                if (wrappedTask != null) {
                    handler.removeCallbacks(wrappedTask);
                }
            }
        }

        @Override
        public void schedule(Runnable task, long delayMillis) {
            // A null task or a negative delay is dropped silently; a delay of zero posts the task
            // for the next turn of the loop.
            if (task != null && 0L <= delayMillis) {
                final Runnable original = task;
                final Runnable inner = wrapTask(task);
                Runnable wrapTask = new Runnable() {
                    @Override
                    public void run() {
                        // The entry is cleared only if it still points to this wrapper, so a newer
                        // schedule of the same task keeps its entry and stays cancellable.
                        if (pendingTasks.get(original) == this) {
                            pendingTasks.remove(original);
                        }
                        inner.run();
                    }
                };
                pendingTasks.put(task, wrapTask);
                handler.postDelayed(wrapTask, delayMillis);
            }
        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                // Plain execute is not recorded in pendingTasks, so such tasks cannot be
                // cancelled.
                handler.post(wrapTask(task));
            }
        }
    }

}
