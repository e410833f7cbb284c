package com.tencent.tkd.downloader;

/**
 * 任务状态，按 ordinal 存库，顺序不可改
 */
public enum DownloadStatus {
    NONE, CREATE, START, PROGRESS, WAITING, PAUSE, COMPLETE, FAILED, RESTART, DELETE;

    public static DownloadStatus intToStatus(int value) {
        DownloadStatus[] all = values();
        return value >= 0 && value < all.length ? all[value] : NONE;
    }
}
