package com.tencent.tkd.downloader.extension;

import com.tencent.tkd.downloader.core.DownloadTask;

/**
 * Wraps every task the store creates or loads.
 */
public interface DownloadExtension {
    DownloadTask extend(DownloadTask task);
}
