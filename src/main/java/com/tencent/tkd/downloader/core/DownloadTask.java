package com.tencent.tkd.downloader.core;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadType;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.db.DownloadDatabase;
import com.tencent.tkd.downloader.db.DownloadStore.ColumnType;
import com.tencent.tkd.downloader.db.DownloadTable.Columns;

import java.io.File;
import java.util.Map;

/**
 * 下载任务：一行任务表。setter 把改动写回数据库；两个实例任务 id 相同即相等
 */
public class DownloadTask {
    private final DownloadTaskBuilder data;
    private long speed;
    IDownloadRunner downloadRunner;

    DownloadTask(DownloadTaskBuilder data) {
        this.data = data;
    }

    public int getTaskId() {
        return data.taskId;
    }

    public String getKey() {
        return data.key;
    }

    public String getUrl() {
        return data.url;
    }

    public String getFileName() {
        return data.fileName;
    }

    public String getFolderPath() {
        return data.folderPath;
    }

    public String getCookie() {
        return data.cookie;
    }

    public String getReferer() {
        return data.referer;
    }

    public String getPackageName() {
        return data.packageName;
    }

    public String getBusinessId() {
        return data.businessId;
    }

    public DownloadPriority getPriority() {
        return data.priority;
    }

    public String getFileMd5() {
        return data.fileMd5;
    }

    public NetworkPolicy getNetworkPolicy() {
        return data.networkPolicy;
    }

    public String getExtra() {
        return data.extra;
    }

    public long getFileSize() {
        return data.fileSize;
    }

    public String getRetryUrl() {
        return data.retryUrl;
    }

    public DownloadType getDownloadType() {
        return data.downloadType;
    }

    public DownloadStatus getDownloadStatus() {
        return data.downloadStatus;
    }

    public long getDownloadedSize() {
        return data.downloadedSize;
    }

    public int getProgress() {
        return data.progress;
    }

    public PauseReason getPauseReason() {
        return data.pauseReason;
    }

    public DownloadErrorDetail getErrorDetail() {
        return data.errorDetail;
    }

    public long getCreateTime() {
        return data.createTime;
    }

    public long getDoneTime() {
        return data.doneTime;
    }

    public long getRemoteFileSize() {
        return data.remoteFileSize;
    }

    public String getRemoteMd5() {
        return data.remoteMd5;
    }

    public String getEtag() {
        return data.etag;
    }

    public String getUniqueId() {
        return data.uniqueId;
    }

    public String getTempFileName() {
        return data.tempFileName;
    }

    public DetectResult getDetectResult() {
        return data.detectResult;
    }

    public String getRealUrl() {
        return data.realUrl;
    }

    public String getRunPath() {
        return data.runPath;
    }

    public int getStage() {
        return data.stage;
    }

    public boolean isPostMethod() {
        return data.postMethod;
    }

    public String getPostData() {
        return data.postData;
    }

    public String getSummary() {
        return data.summary;
    }

    public String getHost() {
        return data.host;
    }

    public Map<String, String> getExtraMap() {
        return data.extraMap;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * The runner that serves this instance now, or null; it is set by the runner while it runs.
     */
    IDownloadRunner getDownloadRunner() {
        return downloadRunner;
    }

    public void setDownloadStatus(DownloadStatus status) {
        data.downloadStatus = status;
        save(ColumnType.INT, Columns.STATUS, status.ordinal());
    }

    public void setPauseReason(PauseReason reason) {
        data.pauseReason = reason;
        save(ColumnType.INT, Columns.PAUSE_REASON, reason.ordinal());
    }

    void setFileName(String fileName) {
        data.fileName = fileName;
        save(ColumnType.STRING, Columns.FILE_NAME, fileName);
    }

    /**
     * What the first answer of the server told: length, ETag, range support, the URL after redirects.
     */
    void setDetected(long remoteFileSize, String etag, DetectResult detectResult, String realUrl) {
        data.remoteFileSize = remoteFileSize;
        data.etag = etag;
        data.detectResult = detectResult;
        data.realUrl = realUrl;
        save(ColumnType.LONG, Columns.REMOTE_FILE_SIZE, remoteFileSize);
        save(ColumnType.STRING, Columns.E_TAG, etag);
        save(ColumnType.INT, Columns.DETECT_RESULT, detectResult.ordinal());
        save(ColumnType.STRING, Columns.REAL_PATH, realUrl);
    }

    void setProgress(long downloadedSize, int progress, long speed) {
        data.downloadedSize = downloadedSize;
        data.progress = progress;
        this.speed = speed;
        save(ColumnType.LONG, Columns.DOWNLOAD_SIZE, downloadedSize);
        save(ColumnType.INT, Columns.PROGRESS, progress);
    }

    void setErrorDetail(DownloadErrorDetail errorDetail) {
        data.errorDetail = errorDetail;
        save(ColumnType.INT, Columns.ERROR_CODE, errorDetail.errCode);
        save(ColumnType.STRING, Columns.ERROR_MSG, errorDetail.errMsg);
    }

    void setDoneTime(long doneTime) {
        data.doneTime = doneTime;
        save(ColumnType.LONG, Columns.DONE_TIME, doneTime);
    }

    private void save(ColumnType type, Columns column, Object value) {
        if (data.database != null) {
            data.database.updateColumn(data.taskId, type, column.name, value);
        }
    }

    File getFile() {
        return new File(data.folderPath, data.fileName == null ? "" : data.fileName);
    }

    File getTempFile() {
        return new File(data.folderPath, data.tempFileName);
    }

    public boolean isDownloadFileExisted() {
        return getFile().isFile();
    }

    /**
     * Back to a new task in memory; the store's row is reset by the scheduler.
     */
    void resetTask() {
        data.downloadStatus = DownloadStatus.NONE;
        data.pauseReason = PauseReason.NONE;
        data.downloadedSize = 0;
        data.progress = 0;
        data.errorDetail = null;
        speed = 0;
    }

    void removeTaskFile() {
        getTempFile().delete();
        if (isDownloadFileExisted()) {
            getFile().delete();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadTask && ((DownloadTask) o).getTaskId() == getTaskId();
    }

    @Override
    public int hashCode() {
        return getTaskId();
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + data.taskId + ", url=" + data.url + ", status=" + data.downloadStatus
                + ", progress=" + data.progress + "}";
    }

    /**
     * Fields are filled by the task factory for a new task or by the store for a loaded row.
     */
    public static final class DownloadTaskBuilder {
        final DownloadDatabase database;
        final int taskId;
        public String key;
        public String url;
        public String fileName;
        public String folderPath;
        public String cookie;
        public String referer;
        public String packageName;
        public String businessId;
        public DownloadPriority priority = DownloadPriority.NORMAL;
        public String fileMd5;
        public NetworkPolicy networkPolicy = NetworkPolicy.ALL_NETWORK;
        public String extra;
        public long fileSize;
        public String retryUrl;
        public DownloadType downloadType = DownloadType.NORMAL;
        public DownloadStatus downloadStatus = DownloadStatus.NONE;
        public long downloadedSize;
        public int progress;
        public PauseReason pauseReason = PauseReason.NONE;
        public DownloadErrorDetail errorDetail;
        public long createTime = System.currentTimeMillis();
        public long doneTime;
        public long remoteFileSize;
        public String remoteMd5;
        public String etag;
        public String uniqueId;
        public String tempFileName;
        public DetectResult detectResult = DetectResult.NONE;
        public String realUrl;
        public String runPath;
        public int stage;
        public boolean postMethod;
        public String postData;
        public String summary;
        public String host;
        public Map<String, String> extraMap;

        /**
         * Both callers pass the task's url as its first key: the store's rows have no key column,
         * and the factory sets its own key afterwards.
         */
        public DownloadTaskBuilder(DownloadDatabase database, int taskId, String key) {
            this.database = database;
            this.taskId = taskId;
            this.key = key;
            this.url = key;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
