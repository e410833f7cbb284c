package com.tencent.tkd.downloader;

/**
 * 下载类型，按 ordinal 存库
 */
public enum DownloadType {
    NORMAL;

    public static DownloadType intToDownloadType(int value) {
        DownloadType[] all = values();
        return value >= 0 && value < all.length ? all[value] : NORMAL;
    }
}
