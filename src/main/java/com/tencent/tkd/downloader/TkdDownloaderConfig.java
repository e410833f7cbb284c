package com.tencent.tkd.downloader;

/**
 * 下载器配置
 */
public final class TkdDownloaderConfig {
    private final int maxDownloadCountSameTime;
    private final boolean singleSlice;
    private final boolean autoResumeByWiFi;
    private final long limitedSpeed;

    private TkdDownloaderConfig(Builder builder) {
        this.maxDownloadCountSameTime = builder.maxDownloadCountSameTime;
        this.singleSlice = builder.singleSlice;
        this.autoResumeByWiFi = builder.autoResumeByWiFi;
        this.limitedSpeed = builder.limitedSpeed;
    }

    public int getMaxDownloadCountSameTime() {
        return maxDownloadCountSameTime;
    }

    public boolean isSingleSlice() {
        return singleSlice;
    }

    public boolean isAutoResumeByWiFi() {
        return autoResumeByWiFi;
    }

    /**
     * @return 限速，字节每秒，0 表示不限速
     */
    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public static final class Builder {
        private int maxDownloadCountSameTime = 2;
        private boolean singleSlice = false;
        private boolean autoResumeByWiFi = true;
        private long limitedSpeed = 0L;

        public Builder maxDownloadCountSameTime(int count) {
            this.maxDownloadCountSameTime = count;
            return this;
        }

        public Builder isSingleSlice(boolean singleSlice) {
            this.singleSlice = singleSlice;
            return this;
        }

        public Builder isAutoResumeByWiFi(boolean autoResume) {
            this.autoResumeByWiFi = autoResume;
            return this;
        }

        public Builder limitedSpeed(long bytesPerSecond) {
            this.limitedSpeed = bytesPerSecond;
            return this;
        }

        public TkdDownloaderConfig build() {
            return new TkdDownloaderConfig(this);
        }
    }
}
