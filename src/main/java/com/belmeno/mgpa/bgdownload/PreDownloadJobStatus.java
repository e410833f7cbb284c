package com.belmeno.mgpa.bgdownload;

/**
 * The steps of a job, in order: callers compare ordinals.
 */
public enum PreDownloadJobStatus {
    JOB_CREATE, INFO_FETCH_START, INFO_FETCH_END, DOWNLOAD_START, DOWNLOAD_PROGRESS, DOWNLOAD_PAUSE, FOLLOW_END
}
