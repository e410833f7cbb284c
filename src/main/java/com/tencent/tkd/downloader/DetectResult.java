package com.tencent.tkd.downloader;

/**
 * 探测结果：服务端是否支持 Range，按 ordinal 存库
 */
public enum DetectResult {
    NONE, RANGE_SUPPORTED, RANGE_NOT_SUPPORTED;

    public static DetectResult intToDetectResult(int value) {
        DetectResult[] all = values();
        return value >= 0 && value < all.length ? all[value] : NONE;
    }
}
