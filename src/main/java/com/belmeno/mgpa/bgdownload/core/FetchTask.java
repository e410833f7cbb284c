/*
 * Scheduled task that asks the core's TaskFetcher for a fresh job and reports the fetch start and
 * end to listeners through the core. On success it replaces the core's job and schedules any
 * follow-up task chained with setNext.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.report.ReportUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

class FetchTask extends BgDownloadTask {
  final PreDownloadCore core;

  FetchTask(PreDownloadCore core) {
    super();
    this.core = core;
  }

  @Override
  public void run() {
    LogUtil.d("", "[fetchPreDownloadTask]: execute fetchDownloadTask");
    core.job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
    core.job.setEndReason(EndReason.NONE);
    core.notifyJobStatus(core.job.getStatus(), core.job);
    core.cache.fetchTasks(core.scheduler, new TaskFetcher.Callback<PreDownloadJob>() {
      @Override
      public void onFailure(int code) {
        core.job.setEndReason(EndReason.FETCH_TASKS_FAIL);
        core.job.setStatus(PreDownloadJobStatus.FOLLOW_END);
        core.job.setErrorDetail(String.valueOf(code));
        core.notifyJobStatus(core.job.getStatus(), core.job);
        ReportUtil.reportFetch("", String.valueOf(code));
      }

      @Override
      public void onSuccess(PreDownloadJob job) {
        LogUtil.d("", "[onSuccess]: fetchPreDownloadJob: " + job);
        // A null job on success leaves the core's job at INFO_FETCH_START, with no further
        // notification and no follow-up scheduled.
        if (job == null) {
          return;
        }

        core.job = job;
        core.job.setEndReason(EndReason.NONE);
        core.job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        // Stale downloader entries are pruned against the new job before listeners hear
        // INFO_FETCH_END.
        core.clearStaleTasks(core.job);
        core.notifyJobStatus(core.job.getStatus(), core.job);
        ReportUtil.reportFetch("", "");

        // PreDownloadCore sets next before scheduling: resumeDownload chains downloadTask and
        // fetchInfo clears it. A failed fetch never runs the chained task.
        if (next != null) {
          core.scheduler.schedule(next);
        }
      }
    });
  }
}
