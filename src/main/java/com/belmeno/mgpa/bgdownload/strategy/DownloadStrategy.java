package com.belmeno.mgpa.bgdownload.strategy;

import android.app.Service;

/**
 * What the pre-download service asks of a downloader.
 */
public interface DownloadStrategy {
    void onCreate(Service service);

    void onDestroy(Service service);

    DownloaderLibType getDownloaderLibType();

    boolean isSupported();

    void startDownload();

    void resumeDownload();

    void fetchInfo();

    void deletePreDownloadFiles(String[] fileNames);

    void destroy();

    long getDownloadedSize();

    String queryTask(boolean readCache);

    void stop();
}
