package com.tencent.gcloud.httpdns;

public interface TaskExecutor {
    void execute(Runnable task);

    void schedule(Runnable task, long delayMillis);

    void cancel(Runnable task);
}
