package com.belmeno.mgpa.bgdownload.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread on which the pre-download's tasks run in the order they are given.
 */
public class TaskScheduler {
    private static volatile TaskScheduler instance;

    private final Handler handler;

    public TaskScheduler() {
        HandlerThread thread = new HandlerThread("MGPA-BgDownload");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public void schedule(BgDownloadTask task) {
        handler.post(task);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
