package com.belmeno.mgpa.bgdownload.strategy.peace;

/**
 * The game downloader's callback, by the names of the game's own interface, which the proxy presents it as.
 */
public interface PreDownloadCallback {
    void onDownloadInit(String[] fileNames, long[] fileSizes, int errorCode);

    void onDownloadReturn(String fileName, int errorCode);

    void onDownloadProgress(String fileName, long nowSize, long totalSize);

    void onDownloadError(int errorCode);

    void onDownloadSuccess();
}
