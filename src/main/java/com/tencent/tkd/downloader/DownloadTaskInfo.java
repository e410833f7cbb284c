package com.tencent.tkd.downloader;

import java.util.Map;

/**
 * 交给调用方的任务快照
 */
public final class DownloadTaskInfo {
    public int taskId;
    public String url;
    public String fileName;
    public String folderPath;
    public String businessId;
    public DownloadPriority priority;
    public String extra;
    public long speed;
    public int progress;
    public long fileSize;
    public DownloadType downloadType;
    public long downloadedSize;
    public PauseReason pauseReason;
    public Map<String, String> extMap;
    public DownloadStatus downloadStatus;
    public boolean mobileCanDownload;
    public DownloadErrorDetail errorDetail;

    public static final class Builder {
        private final DownloadTaskInfo info = new DownloadTaskInfo();

        public Builder taskId(int taskId) {
            info.taskId = taskId;
            return this;
        }

        public Builder url(String url) {
            info.url = url;
            return this;
        }

        public Builder fileName(String fileName) {
            info.fileName = fileName;
            return this;
        }

        public Builder folderPath(String folderPath) {
            info.folderPath = folderPath;
            return this;
        }

        public Builder businessId(String businessId) {
            info.businessId = businessId;
            return this;
        }

        public Builder priority(DownloadPriority priority) {
            info.priority = priority;
            return this;
        }

        public Builder extra(String extra) {
            info.extra = extra;
            return this;
        }

        public Builder speed(long speed) {
            info.speed = speed;
            return this;
        }

        public Builder progress(int progress) {
            info.progress = progress;
            return this;
        }

        public Builder fileSize(long fileSize) {
            info.fileSize = fileSize;
            return this;
        }

        public Builder downloadType(DownloadType downloadType) {
            info.downloadType = downloadType;
            return this;
        }

        public Builder downloadedSize(long downloadedSize) {
            info.downloadedSize = downloadedSize;
            return this;
        }

        public Builder pauseReason(PauseReason pauseReason) {
            info.pauseReason = pauseReason;
            return this;
        }

        public Builder extMap(Map<String, String> extMap) {
            info.extMap = extMap;
            return this;
        }

        public Builder downloadStatus(DownloadStatus downloadStatus) {
            info.downloadStatus = downloadStatus;
            return this;
        }

        public Builder mobileCanDownload(boolean mobileCanDownload) {
            info.mobileCanDownload = mobileCanDownload;
            return this;
        }

        public Builder errorDetail(DownloadErrorDetail errorDetail) {
            info.errorDetail = errorDetail;
            return this;
        }

        public DownloadTaskInfo build() {
            return info;
        }
    }
}
