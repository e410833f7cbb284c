package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

/**
 * A snapshot of a job handed to the listeners: its status, why it ended, and its file list as json.
 */
public class PreDownloadJobInfo {
    public final PreDownloadJobStatus status;
    public final EndReason endReason;
    public final String jobSummary;
    public final int retryDelaySeconds;

    public PreDownloadJobInfo(PreDownloadJob job, String jobSummary) {
        this.status = job.getStatus();
        this.endReason = job.getEndReason();
        this.jobSummary = jobSummary;
        this.retryDelaySeconds = job.getRetryIntervalTime();
    }

    public static class PreDownloadPkgInfo {
        public String fileName;
        public PreDownloadPkg.DownloadStatus status;
        public int progress;
        public long downloadedSize;

        public static PreDownloadPkgInfo convertFrom(PreDownloadPkg pkg) {
            PreDownloadPkgInfo info = new PreDownloadPkgInfo();
            info.fileName = pkg.getFileName();
            info.status = pkg.getStatus();
            info.progress = pkg.progress;
            info.downloadedSize = pkg.downloadedSize;
            return info;
        }
    }
}
