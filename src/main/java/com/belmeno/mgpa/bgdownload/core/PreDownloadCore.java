/*
 * Singleton engine that drives a PreDownloadJob's packages through the TKD downloader.
 * startDownload, resumeDownload, fetchInfo and stop only schedule BgDownloadTask instances on the
 * shared TaskScheduler, so fetching, the gating checks, starting and pausing run later on that
 * scheduler; destroy runs the stop task on the calling thread. The downloader is created lazily by
 * ensureDownloader and reports back through onDownloadStatusChanged, which maps each status onto
 * the matching PreDownloadPkg, persists it through cache and forwards per-file, per-job and
 * throttled summary notifications. The public mutators synchronize on the instance, but the
 * callback and the scheduled task bodies do not.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.callback.BgDownloadCallback;
import com.belmeno.mgpa.bgdownload.report.ReportUtil;
import com.belmeno.mgpa.bgdownload.strategy.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.bgdownload.util.DownloadUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.Map;

public class PreDownloadCore extends AbsDownloadCore implements DownloadListener {

  /**
   * Built once by ensureDownloader; every use in this class is preceded by an ensureDownloader
   * check.
   */
  private ITkdDownloader downloader;

  /**
   * Wall-clock millis of the last summary push; the initial 0 lets the first throttled call
   * through.
   */
  private long lastNotifyTime = 0;

  /**
   * Set by startDownload and destroy and never cleared in this class; once true,
   * getBgPreDownloadFromCache answers from memory.
   */
  private boolean stopped = false;


  /**
   * Holder idiom: the instance is built on the first getInstance call, with thread safety from
   * class initialization.
   */
  private static class Holder {
    private static final PreDownloadCore instance = new PreDownloadCore();
  }


  /**
   * A single reusable fetch task; resumeDownload and fetchInfo rewrite its next link before each
   * scheduling.
   */
  private final BgDownloadTask fetchTask = new FetchTask(this);
  /**
   * The gates are checked in order, and the first failing one sets an EndReason and reports
   * FOLLOW_END. Downloads start only when every gate passes.
   */
  private final BgDownloadTask downloadTask = new BgDownloadTask() {
    @Override
    public void run() {
      LogUtil.d("", "[DownloadTask]: execute downloadTask");
      try {
        // This relies on the declaration order of PreDownloadJobStatus: any status before
        // INFO_FETCH_END means no job has been fetched yet, and nothing is reported.
        if (job.getStatus().ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
          LogUtil.d("", "[startDownload]: not fetch download task.");
        } else if (!job.hasUnfinishedPkg()) {
          LogUtil.d("", "[startDownload]: no tasks.");
          job.setEndReason(EndReason.NO_TASKS);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
        } else if (!job.isAllowDownload()) {
          // When downloading is disallowed, a positive retry interval is reported as DELAY_RETRY
          // rather than NO_ALLOW.
          if (job.getRetryIntervalTime() > 0) {
            LogUtil.d("", "[startDownload]: retry after while.");
            job.setEndReason(EndReason.DELAY_RETRY);
          } else {
            LogUtil.d("", "[startDownload]: don't allow download.");
            job.setEndReason(EndReason.NO_ALLOW);
          }
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
        } else if (!hasEnoughSpace()) {
          LogUtil.d("", "[startDownload]: don't enough space");
          job.setEndReason(EndReason.NO_SPACE);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
        } else if (job.getRetryIntervalTime() > 0) {
          LogUtil.d("", "[startDownload]: retry after while.");
          job.setEndReason(EndReason.DELAY_RETRY);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
        } else if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
          LogUtil.d("", "[startDownload]: no allow download without WiFi.");
          job.setEndReason(EndReason.INCORRECT_NETWORK);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
        } else {
          startDownloads();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Pauses each downloader entry that belongs to the job and is neither paused nor complete,
   * persists it as PAUSE, and then pushes the full job info.
   */
  private final BgDownloadTask stopTask = new BgDownloadTask() {
    @Override
    public void run() {
      try {
        if (!ensureDownloader()) {
          return;
        }
        com.belmeno.mgpa.bgdownload.callback.BgDownloadCallback.getInstance()
                .onTotalProgressChange(-1);
        for (DownloadTaskInfo info : downloader.getAllDownloadList()) {
          PreDownloadPkg pkg = job.getPkgByUrl(info.url);
          // Entries whose url is not in the job are left untouched.
          if (pkg != null && !info.downloadStatus.equals(DownloadStatus.PAUSE) && !info.downloadStatus.equals(DownloadStatus.COMPLETE)) {
            downloader.pauseDownload(info.url);
            pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            cache.updatePkg(pkg);
            // Appends the current progress to the package's log trail, in the same form
            // onDownloadStatusChanged writes.
            pkg.logBuffer.append("_").append(info.progress);
            pkg.infoBuffer.append("_").append("");
          }
        }
        String preDownloadJobInfoStr = job.toJobInfoJson();
        com.belmeno.mgpa.bgdownload.callback.BgDownloadCallback.getInstance().notifyCurrentBgDownloadInfo(preDownloadJobInfoStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public void startDownload() {
    synchronized (this) {
      scheduler.schedule(downloadTask);
      stopped = true;
    }
  }

  @Override
  public long getDownloadedSize() {
    // Sums downloadedSize over all packages; an exception partway through returns the partial sum
    // gathered so far.
    long totalBytes = 0;
    try {
      for (Map.Entry<String, PreDownloadPkg> entry : job.getFileTasks().entrySet()) {
        totalBytes += entry.getValue().downloadedSize;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return totalBytes;
  }

  @Override
  public void resumeDownload() {
    synchronized (this) {
     // With no unfinished package, a new job is fetched first and downloadTask runs only after a
     // successful fetch; otherwise downloading resumes directly.
     if (!job.hasUnfinishedPkg()) {
       fetchTask.setNext(downloadTask);
       scheduler.schedule(fetchTask);
     } else {
       scheduler.schedule(downloadTask);
     }
    }
  }

  @Override
  public void fetchInfo() {
    // Refetches only when no package is unfinished, and chains nothing afterwards. Unlike
    // resumeDownload, this method does not synchronize.
    if (!job.hasUnfinishedPkg()) {
      fetchTask.setNext(null);
      scheduler.schedule(fetchTask);
    }
  }

  @Override
  public void deletePreDownloadFiles(String[] fileNames) {
    synchronized (this) {
      if (!ensureDownloader()) {
        return;
      }
      // A non-empty array deletes just the named packages; null or empty wipes everything through
      // destroy.
      if (fileNames != null && fileNames.length > 0) {
        for (String name : fileNames) {
          PreDownloadPkg pkg = job.getPkgByFileName(name);
          if (pkg != null && pkg.getDownloadInfo() != null) {
            String taskUrl = pkg.getDownloadInfo().url;
            DownloadTaskInfo info = downloader.getDownload(taskUrl);
            if (info != null) {
              String filepath = info.folderPath + File.separator + info.fileName;
              // Only a completed file that exists on disk is deleted, but the downloader record
              // and the job package are removed whatever their status.
              if (info.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(filepath)) {
                boolean delResult = FileUtil.deleteFile(filepath);
                ReportUtil.reportDelete(new File(filepath), delResult, "");
              }
              downloader.deleteDownload(taskUrl);
              job.removePkg(name);
            } else  {
              LogUtil.d("", "[deletePreDownloadFiles]: task is not in history: " + name);
            }
          } else {
            LogUtil.d("", "[deletePreDownloadFiles]: task is not in current list:" + name);
          }
        }
      } else {
        // destroy pauses, resets the job and empties the download directory. The loop then deletes
        // every completed file the downloader still lists, at its recorded folder path, while the
        // downloader records themselves are kept.
        destroy();
        for(final DownloadTaskInfo info : downloader.getAllDownloadList()) {
          String filepath = info.folderPath + File.separator + info.fileName;
          if (info.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(filepath)) {
            boolean delResult = FileUtil.deleteFile(filepath);
            ReportUtil.reportDelete(new File(filepath), delResult, "");
          }
        }
      }
    }
  }

  @Override
  public void destroy() {
    synchronized (this) {
      stopped = true;
      // pauses the job's downloads now, while the job still names them
      stopTask.run();
      job.reset();
      clearDownloadDir();
      // Without the listener, downloader callbacks stop arriving; startDownloads registers it
      // again on the next run.
      if (ensureDownloader()) {
        downloader.removeDownloadListener(this);
      }
    }
  }

  @Override
  public DownloaderLibType getDownloaderLibType() {
    return DownloaderLibType.OWN;
  }

  public boolean supportsPause() {
    return true;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public void onCreate(Service service) {
  }

  @Override
  public void onDestroy(Service service) {
  }

  /**
   * FetchTask calls this right after installing a new job. If the new job has no packages, the
   * download directory is emptied as well, even when the downloader is unavailable.
   */
  void clearStaleTasks(PreDownloadJob preDownload) {
    // delete downloader tasks that are not in the job
    if (ensureDownloader()) {
      for (DownloadTaskInfo info : downloader.getAllDownloadList()) {
        if (preDownload.getPkgByUrl(info.url) == null) {
          LogUtil.d("", "[clearHistoryTask]: " + info.fileName + " is no in native jobInfo, delete.");
          downloader.deleteDownload(info.url);
        }
      }
    }
    if (!preDownload.hasPkgs()) {
      clearDownloadDir();
    }
  }

  public String getPreDownloadFromMemory() {
    return job.toJobInfoJson();
  }

  public String getBgPreDownloadFromCache() {
    // Memory wins whenever the job has packages or stopped is set; only an empty job before any
    // startDownload or destroy falls back to the cached copy.
    if (job.hasPkgs() || stopped) {
      LogUtil.d("", "[getBgPreDownloadFromCache]: turn to get from memory.");
      return getPreDownloadFromMemory();
    } else {
      return cache.getCachedPreDownload();
    }
  }

  @Override
  public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo info) {
    // Null arguments, or a downloader that cannot be obtained, make the callback do nothing.
    if (info != null && status != null && ensureDownloader()) {
      try {
        PreDownloadPkg task = job.getPkgByUrl(info.url);
        // A url unknown to the job is deleted from the downloader so that the stray task stops
        // reporting.
        if (task == null) {
          downloader.deleteDownload(info.url);
          LogUtil.w("", "[onDownloadStatusChanged]: task not in PreDownloadJob :" + info.fileName + " deleted.");
          return;
        }
        LogUtil.debug("MGPA-PreDownloadCoreImp[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s", info.fileName, status, info.progress, DownloadUtil.formatSpeed(info.speed));
        String code = "";
        if (info.errorDetail != null) {
          code = String.valueOf(info.errorDetail.errCode);
        }
        boolean needNotify = false;
        switch (status) {
          case PROGRESS:
            task.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            task.downloadedSize = info.downloadedSize;
            // A tick with an unchanged percentage only updates the size; logging, total progress
            // and persistence happen on a change.
            if (task.progress != info.progress) {
              task.progress = info.progress;
              notifyTotalProgress();
              // Logs on each multiple of 10, or when progress jumps more than 10 past the last
              // logged value. For example, with 23 last logged, 34 is logged and 33 is not.
              if (info.progress % 10 == 0
                      || info.progress > task.lastLoggedProgress + 10) {
                task.lastLoggedProgress = info.progress;
                task.logBuffer.append("_").append(info.progress);
                task.infoBuffer.append("_").append("");
              }
              cache.updatePkg(task);
            }
            break;
          case START:
            task.logBuffer.append("_").append(info.progress);
            task.infoBuffer.append("_").append("");
            task.setStatus(PreDownloadPkg.DownloadStatus.START);
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            notifyTotalProgress();
            ReportUtil.reportDownloadStatus("", task, "", info.speed, "", code, "", info.downloadedSize);
            break;
          // CREATE only mirrors progress and size; nothing is persisted, logged or reported.
          case CREATE:
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            task.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
            break;
          case FAILED:
            // needNotify makes the summary push bypass the one-second throttle.
            needNotify = true;
            LogUtil.e("", info.fileName + " download failed!!!  " + code);
            task.logBuffer.append("_").append(info.progress);
            task.infoBuffer.append("_").append("");
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            task.jobSummary = code;
            task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
            cache.updatePkg(task);
            notifyTotalProgress();
            ReportUtil.reportDownloadStatus("", task, "", info.speed, "", code, "", info.downloadedSize);
            break;
          case PAUSE:
            task.logBuffer.append("_").append(info.progress);
            task.infoBuffer.append("_").append("");
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            task.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            cache.updatePkg(task);
            notifyTotalProgress();
            ReportUtil.reportDownloadStatus("", task, "", info.speed, "", code, "", info.downloadedSize);
            break;
          case COMPLETE:
            needNotify = true;
            task.logBuffer.append("_").append(info.progress);
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            File file = new File(task.getDownloadInfo().folderPath, task.getDownloadInfo().fileName);
            // The file is checked against the package's expected MD5, ignoring case. A null hash
            // or a mismatch deletes the file and downgrades the package to FAILED before it is
            // persisted.
            String md5 = FileUtil.calcMD5(file);
            if (md5 != null && md5.equalsIgnoreCase(task.getMd5())) {
              task.infoBuffer.append("_").append("");
              code = "";
            } else {
              LogUtil.d("", "[onDownloadStatusChanged]: " + info.fileName + " download complete. but md5 is error,so delete.");
              file.delete();
              code = "";
              task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
              task.infoBuffer.append("_").append("");
            }
            cache.updatePkg(task);
            notifyTotalProgress();
            ReportUtil.reportDownloadStatus("", task, "", info.speed, "", code, "", info.downloadedSize);
            break;
        }
        // Every status, including any not matched by the switch, reaches these notifications; job
        // listeners hear only when tryUpdateJobStatus returns true.
        notifyBgDownloadInfoThrottled(needNotify);
        notifyFileStatus(task.getStatus(), task);
        if (job.tryUpdateJobStatus(task.getStatus())) {
          notifyJobStatus(job.getStatus(), job);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String queryTask(boolean readCache) {
    if (readCache) {
      // getInstance returns this same singleton, so this equals calling the two methods directly.
      return PreDownloadCore.getInstance().getBgPreDownloadFromCache();
    }
    return PreDownloadCore.getInstance().getPreDownloadFromMemory();
  }

  @Override
  public void stop() {
    synchronized (this) {
      // Pausing is deferred to the scheduler, whereas destroy runs stopTask on the calling thread.
      scheduler.schedule(stopTask);
    }
  }

  private void notifyFileStatus(PreDownloadPkg.DownloadStatus status, PreDownloadPkg task) {
    if (task == null) {
      return;
    }
    for (final IPreDownloadJobListener listener : listeners) {
      // Each listener receives its own freshly converted snapshot of the package.
      listener.onPreDownloadFileStatusChange(status, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(task));
    }
  }

  /**
   * notifyCurrentBgDownloadInfo 每秒最多通知一次，needNotify 为 true 时立即通知
   */
  private void notifyBgDownloadInfoThrottled(Boolean needNotify) {
    // For example, with lastNotifyTime at 5000, a call at 5600 is skipped unless needNotify is
    // set; a call at 6000 pushes and moves lastNotifyTime to 6000.
    if (needNotify || System.currentTimeMillis() - lastNotifyTime >= 1000) {
      lastNotifyTime = System.currentTimeMillis();
      BgDownloadCallback.getInstance().notifyCurrentBgDownloadInfo(this.job.toReportJson());
    }
  }

  private void clearDownloadDir() {
    File file = new File(BgPreDownloadManager.mConfig.getDownloadPath());
    // listFiles returns null for a missing or unreadable directory, and that case is skipped; a
    // subdirectory that still has contents fails File.delete.
    File[] files = file.listFiles();
    if (files != null && files.length != 0) {
      for(File f : files) {
        if (f.getName().endsWith("")) {
          boolean result = f.delete();
          ReportUtil.reportDelete(f, result, "");
        }
      }
    }
  }

  private boolean ensureDownloader() {
    try {
      // A NONE control role returns false even when a downloader already exists.
      if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
        LogUtil.d("", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
        return false;
      }
      if (downloader == null) {
        // At most one download runs at a time.
        TkdDownloaderConfig.Builder tkdConfigBuilder = new TkdDownloaderConfig.Builder().maxDownloadCountSameTime(1);
        try {
          // These optional settings sit in their own catch for Error, so an SDK lacking the
          // builder methods still yields a downloader limited only by the concurrency setting. The
          // speed is the configured value times 1024; for example, 200 becomes 204800.
          tkdConfigBuilder.isSingleSlice(true).isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                  .limitedSpeed(1024L * BgPreDownloadManager.mConfig.getLimitedSpeed());
        } catch (Error error) {
          LogUtil.e("", "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
        }

        downloader = TkdDownload.downloader(AppUtil.getAppContext(), tkdConfigBuilder.build());
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      LogUtil.e("", "[Downloader]: get fail");
      return false;
    }
    return true;
  }

  private boolean hasEnoughSpace() {
    // Free space plus what the download directory already holds must be at least twice the job
    // total. For example, a 500 MB job needs 1000 MB from free plus existing.
    return (job.getTotalSize() * 2 <= DownloadUtil.getFreeSpace() + FileUtil.getFileSize(new File(DownloadUtil.getDownloadPath())));
  }

  private void notifyTotalProgress() {
    BgDownloadCallback.getInstance().onTotalProgressChange(job.getTotalProgress());
  }

  private void startDownloads() {
    if (!ensureDownloader()) {
      return;
    }
    // The listener is registered before any start, so callbacks fired during startDownload reach
    // onDownloadStatusChanged.
    downloader.addDownloadListener(PreDownloadCore.this);
    boolean complete = false, hasFailedTask = false;
    for (Map.Entry<String, PreDownloadPkg> entry : job.getFileTasks().entrySet()) {
      PreDownloadPkg task = entry.getValue();
      // Packages already COMPLETE or FAILED are never restarted here; a nonzero start code marks a
      // package FAILED.
      if (task.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE || task.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) {
        continue;
      }
      int code = downloader.startDownload(task.getDownloadInfo());
      LogUtil.e("", "[tkdStartDownload]: start code: ".concat(String.valueOf(code)));
      if (code != 0) {
        task.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        hasFailedTask = true;
      } else {
        task.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
      }
    }

    // mark tasks the downloader already completed and whose files still exist
    for (final DownloadTaskInfo info : downloader.getAllDownloadList()) {
      // The url is used as the key into getFileTasks.
      PreDownloadPkg task = job.getFileTasks().get(info.url);
      if (task != null && info.downloadStatus == DownloadStatus.COMPLETE) {
        // A completed record whose file is gone is left unchanged.
        if (FileUtil.checkFileExsits(info.folderPath + File.separator + info.fileName)) {
          LogUtil.d("", info.fileName + " tkd down complete, and file exist");
          task.progress = 100;
          task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
          cache.updatePkg(task);
          complete = true;
        }
      }
    }
    // One immediate summary push covers both start failures and completions.
    if (hasFailedTask || complete) {
      notifyBgDownloadInfoThrottled(true);
    }
    // Short-circuit order: the failed-start update is tried first, and the completion update only
    // if that one made no change. Either change reports FOLLOW_END.
    if ((hasFailedTask && job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.FAILED))
            || (complete && job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.COMPLETE))) {
      notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
    }
  }

  public static PreDownloadCore getInstance() {
    return Holder.instance;
  }

  /**
   * Task source and persistence store for the job and its packages, also used by FetchTask.
   */
  final TaskFetcher cache;

  private PreDownloadCore() {
    super(TaskScheduler.getInstance());
    cache = new TaskFetcher();
  }
}
