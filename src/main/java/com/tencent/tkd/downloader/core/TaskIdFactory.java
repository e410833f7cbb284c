package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.extension.DownloadExtension;

/**
 * The default extension: tasks are used as the store builds them.
 */
final class TaskIdFactory implements DownloadExtension {
    @Override
    public DownloadTask extend(DownloadTask task) {
        return task;
    }
}
