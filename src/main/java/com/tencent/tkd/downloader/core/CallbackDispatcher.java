package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;

public interface CallbackDispatcher {
    void addListener(DownloadListener listener);

    void removeListener(DownloadListener listener);

    void dispatch(DownloadStatus status, DownloadTask task);
}
