package com.tencent.tkd.downloader;

import android.content.Context;

import com.tencent.tkd.downloader.core.DownloadManager;

/**
 * 下载器入口
 */
public final class TkdDownload {
    // One downloader a process: each one starts its own scheduler thread over the shared store.
    private static ITkdDownloader downloader;

    private TkdDownload() {
    }

    public static synchronized ITkdDownloader downloader(Context context, TkdDownloaderConfig config) {
        if (downloader == null) {
            downloader = new DownloadManager(context, config);
        }
        return downloader;
    }
}
