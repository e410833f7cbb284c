/*
 * Callbacks through which ApkDownloader reports a download's start, byte progress, finished file
 * path or failure.
 */
package com.sdk.platform.model.update;

public interface DownloaderListener {

    void onDownloaderStart();

    void onDownloaderComplete(String apkFilePath);

    void onDownloaderLoading(long totalLength,long currentLength,long speed);

    void onDownloaderFail(Exception e);

}
