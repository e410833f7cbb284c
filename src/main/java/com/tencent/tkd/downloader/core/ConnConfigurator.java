package com.tencent.tkd.downloader.core;

interface ConnConfigurator {
    int getReadTimeout();

    int getConnTimeout();

    void recordBytes(long nowAdd);

    void setConnectTime(long connTime);

    boolean canRetry();

    int nextRetryDelay();

    int getRetryCount();
}
