// Stand-in for the game's pre-download callback interface, which the PEACE strategy presents its callback as.
package com.tencent.tmgp.pubgmhd;

public interface PreDownloadCallback {
    void onDownloadInit(String[] fileNames, long[] fileSizes, int errorCode);

    void onDownloadReturn(String fileName, int errorCode);

    void onDownloadProgress(String fileName, long nowSize, long totalSize);

    void onDownloadError(int errorCode);

    void onDownloadSuccess();
}
