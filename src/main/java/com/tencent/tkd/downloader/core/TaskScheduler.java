package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.PauseReason;

interface TaskScheduler {
    void post(Runnable runnable);

    void startDownloadTask(DownloadTask task);

    void resumeDownloadTask(DownloadTask task);

    void pauseDownloadTask2(DownloadTask task, PauseReason reason);

    void removeDownloadTask2(DownloadTask task);

    void restartDownloadTask2(DownloadTask task);
}
