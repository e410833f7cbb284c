package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.PauseReason;

interface IDownloadRunner {
    DownloadTask getDownloadTask();

    void start();

    void pause(PauseReason reason);

    void destroy();

    void setCallback(Callback callback);

    /**
     * Called once a run ends, on the runner's own thread.
     */
    interface Callback {
        void onRunnerOk(IDownloadRunner runner, DownloadTask task);

        void onRunnerFailed(IDownloadRunner runner, DownloadTask task, DownloadErrorDetail errorDetail);

        void onRunnerPause(IDownloadRunner runner, DownloadTask task, PauseReason reason);
    }
}
