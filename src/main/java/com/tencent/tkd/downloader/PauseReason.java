package com.tencent.tkd.downloader;

/**
 * 暂停原因，按 ordinal 存库，顺序不可改
 */
public enum PauseReason {
    NONE, MANUAL, NO_NETWORK, AUTO_PAUSE, REMOVE, RESTART;

    public static PauseReason intToPauseReason(int value) {
        PauseReason[] all = values();
        return value >= 0 && value < all.length ? all[value] : NONE;
    }
}
