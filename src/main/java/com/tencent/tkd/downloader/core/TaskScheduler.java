package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.PauseReason;

interface TaskScheduler {
    void post(Runnable runnable);

    void startDownloadTask(DownloadTask task);

    void resumeDownloadTask(DownloadTask task);

    void pauseDownloadTask(DownloadTask task, PauseReason reason);

    void removeDownloadTask(DownloadTask task);

    void restartDownloadTask(DownloadTask task);
}
