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
    core.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
    core.preDownloadJob.setEndReason(EndReason.NONE);
    core.notifyJobStatus(core.preDownloadJob.getStatus(), core.preDownloadJob);
    core.cache.fetchTasks(core.scheduler, new TaskFetcher.Callback<PreDownloadJob>() {
      @Override
      public void onFailure(int code) {
        core.preDownloadJob.setEndReason(EndReason.FETCH_TASKS_FAIL);
        core.preDownloadJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
        core.preDownloadJob.setErrorDetail(String.valueOf(code));
        core.notifyJobStatus(core.preDownloadJob.getStatus(), core.preDownloadJob);
        ReportUtil.reportFetch("", String.valueOf(code));
      }

      @Override
      public void onSuccess(PreDownloadJob job) {
        LogUtil.d("", "[onSuccess]: fetchPreDownloadJob: " + job);
        if (job == null) {
          return;
        }

        core.preDownloadJob = job;
        core.preDownloadJob.setEndReason(EndReason.NONE);
        core.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        core.clearStaleTasks(core.preDownloadJob);
        core.notifyJobStatus(core.preDownloadJob.getStatus(), core.preDownloadJob);
        ReportUtil.reportFetch("", "");

        if (next != null) {
          core.scheduler.schedule(next);
        }
      }
    });
  }
}
