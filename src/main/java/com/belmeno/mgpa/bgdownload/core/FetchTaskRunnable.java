/*
 * Fetches the job description for a URL; on success it installs the result as the downloader's
 * current job and schedules the follow-up task. Before fetching it marks the job INFO_FETCH_START
 * with no end reason. A failure ends the current job with FETCH_TASKS_FAIL and the code as error
 * detail, and reports that code.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.ReportDispatcher;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchTaskRunnable extends BgDownloadTask.BgDownloadCallback {

    final CommonDownloader downloader;

    FetchTaskRunnable(CommonDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        LogUtil.d("MGPA-CommonDownloadFunction", "[fetchPreDownloadTask]: execute fetchDownloadTask Hotfix");
        downloader.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
        downloader.preDownloadJob.setEndReason(EndReason.NONE);
        downloader.fetcher.fetch(url, downloader.scheduler, new TaskFetcher.Callback<PreDownloadJob>() {
            @Override
            public void onFailure(int code) {
                downloader.preDownloadJob.setEndReason(EndReason.FETCH_TASKS_FAIL);
                downloader.preDownloadJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                downloader.preDownloadJob.setErrorDetail(String.valueOf(code));
                ReportDispatcher.Reporter.reportFetchError("", String.valueOf(code));
            }

            @Override
            public void onSuccess(PreDownloadJob downloadTask) {
                LogUtil.d("MGPA-CommonDownloadFunction", "[onSuccess]: fetch download task: " + downloadTask);
                // A null result leaves the job in INFO_FETCH_START and schedules nothing.
                if (downloadTask == null) {
                    return;
                }
                // The old job's package state is discarded; the end reason and status are set on
                // the new object.
                downloader.preDownloadJob = downloadTask;
                downloader.preDownloadJob.setEndReason(EndReason.NONE);
                downloader.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
                ReportDispatcher.Reporter.reportFetchError("", "");
                // The follow-up task runs only after a successful fetch; when next is null,
                // nothing more is scheduled.
                if (next != null) {
                    downloader.scheduler.schedule(next);
                }
            }
        });
    }
}
