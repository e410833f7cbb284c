package com.tencent.tkd.downloader;

/**
 * 任务状态回调，在回调线程 "down_callback" 上调用
 */
public interface DownloadListener {
    void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo info);
}
