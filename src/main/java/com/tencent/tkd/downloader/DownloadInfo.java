package com.tencent.tkd.downloader;

import java.util.Map;

/**
 * 调用方提交的下载信息
 */
public final class DownloadInfo {
    public final String url;
    public String fileName;
    public String folderPath;
    public long fileSize;
    public String businessId;
    public DownloadPriority priority = DownloadPriority.NORMAL;
    public String extra;
    public Map<String, String> extMap;
    public boolean isMobileCanDownload = true;
    public DownloadType downloadType = DownloadType.NORMAL;

    private DownloadInfo(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", fileName=" + fileName + ", folderPath=" + folderPath + "}";
    }

    public static final class Builder {
        private final DownloadInfo info;

        public Builder(String url) {
            info = new DownloadInfo(url);
        }

        public Builder fileSize(long fileSize) {
            info.fileSize = fileSize;
            return this;
        }

        public Builder fileName(String fileName) {
            info.fileName = fileName;
            return this;
        }

        public Builder mobileCanDownload(boolean mobileCanDownload) {
            info.isMobileCanDownload = mobileCanDownload;
            return this;
        }

        public Builder folderPath(String folderPath) {
            info.folderPath = folderPath;
            return this;
        }

        public DownloadInfo build() {
            return info;
        }
    }
}
