/*
 * Sums byte counts in atomics and reports percent, speed and total size to the listener when more
 * than two seconds have passed since the last report, or when the sum reaches fileSize.
 */
package com.sdk.platform.okhttp.file;

import com.sdk.platform.okhttp.listener.OnProgressListener;

import java.util.concurrent.atomic.AtomicLong;

public class FileProgress {

    private final OnProgressListener listener;
    private final long fileSize;
    /**
     * has holds bytes counted so far, last the sum at the previous report, and time when that
     * report or construction happened.
     */
    private final AtomicLong has = new AtomicLong();
    private final AtomicLong last = new AtomicLong();
    private final AtomicLong time = new AtomicLong();

    public FileProgress(long fileSize, OnProgressListener listener) {
        this.fileSize = fileSize;
        this.listener = listener;
        this.time.set(System.currentTimeMillis());
    }

    public void counting(long byteCount) {
        long sum = has.addAndGet(byteCount);
        long now = System.currentTimeMillis();
        long elapsed = now - time.get();
        //距上次回调超过2秒或已全部完成时回调进度
        if (elapsed > 2000 || sum == fileSize) {
            long speed = (long) ((sum - last.getAndSet(sum)) / (elapsed / 1000d));//距上次回调的增量除以耗时秒数
            // Scaling before the integer division means 512 of 2048 bytes gives 25.
            int progress = (int) ((sum * 100) / fileSize);
            listener.onProgress(progress, speed, fileSize);
            time.set(now);
        }
    }
}
