package com.tencent.tkd.downloader;

/**
 * 下载优先级：index 存库，value 排序（小的先下）。HIGH 不占并发名额
 */
public enum DownloadPriority {
    HIGH(0), NORMAL(1);

    private final int index;

    DownloadPriority(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getValue() {
        return index;
    }

    public static DownloadPriority intToPriority(int index) {
        for (DownloadPriority priority : values()) {
            if (priority.index == index) {
                return priority;
            }
        }
        return NORMAL;
    }
}
