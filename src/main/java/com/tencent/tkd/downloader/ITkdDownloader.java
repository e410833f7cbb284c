package com.tencent.tkd.downloader;

import java.util.List;

/**
 * 下载器对外接口
 */
public interface ITkdDownloader {
    void addDownloadListener(DownloadListener listener);

    void removeDownloadListener(DownloadListener listener);

    int startDownload(DownloadInfo info);

    int startDownload(String url);

    void pauseDownload(String url);

    void deleteDownload(String url);

    List<DownloadTaskInfo> getAllDownloadList();

    DownloadTaskInfo getDownload(String url);

    String getSdkVersion();
}
