package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.callback.BgDownloadCallback;
import com.belmeno.mgpa.bgdownload.report.ReportUtil;
import com.belmeno.mgpa.bgdownload.strategy.BaseDownloadStrategy;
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

public class PreDownloadCore extends BaseDownloadStrategy implements DownloadListener {

  private ITkdDownloader downloader;

  private long lastNotifyTime = 0;

  private boolean stopped = false;


  private static class Holder {
    private static final PreDownloadCore instance = new PreDownloadCore();
  }


  private final BgDownloadTask fetchTask = new FetchTask(this);
  private final BgDownloadTask downloadTask = new BgDownloadTask() {
    @Override
    public void run() {
      LogUtil.d("", "[DownloadTask]: execute downloadTask");
      try {
        if (preDownloadJob.getStatus().ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
          LogUtil.d("", "[startDownload]: not fetch download task.");
        } else if (!preDownloadJob.hasUnfinishedPkg()) {
          LogUtil.d("", "[startDownload]: no tasks.");
          preDownloadJob.setEndReason(EndReason.NO_TASKS);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
        } else if (!preDownloadJob.isAllowDownload()) {
          if (preDownloadJob.getRetryIntervalTime() > 0) {
            LogUtil.d("", "[startDownload]: retry after while.");
            preDownloadJob.setEndReason(EndReason.DELAY_RETRY);
          } else {
            LogUtil.d("", "[startDownload]: don't allow download.");
            preDownloadJob.setEndReason(EndReason.NO_ALLOW);
          }
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
        } else if (!hasEnoughSpace()) {
          LogUtil.d("", "[startDownload]: don't enough space");
          preDownloadJob.setEndReason(EndReason.NO_SPACE);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
        } else if (preDownloadJob.getRetryIntervalTime() > 0) {
          LogUtil.d("", "[startDownload]: retry after while.");
          preDownloadJob.setEndReason(EndReason.DELAY_RETRY);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
        } else if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
          LogUtil.d("", "[startDownload]: no allow download without WiFi.");
          preDownloadJob.setEndReason(EndReason.INCORRECT_NETWORK);
          notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
        } else {
          startDownloads();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private final BgDownloadTask stopTask = new BgDownloadTask() {
    @Override
    public void run() {
      try {
        if (!ensureDownloader()) {
          return;
        }
        BgDownloadCallback.getInstance()
                .onTotalProgressChange(-1);
        for (DownloadTaskInfo info : downloader.getAllDownloadList()) {
          PreDownloadPkg pkg = preDownloadJob.getPkgByUrl(info.url);
          if (pkg != null && !info.downloadStatus.equals(DownloadStatus.PAUSE) && !info.downloadStatus.equals(DownloadStatus.COMPLETE)) {
            downloader.pauseDownload(info.url);
            pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            cache.updatePkg(pkg);
            pkg.logBuffer.append("_").append(info.progress);
            pkg.infoBuffer.append("_").append("");
          }
        }
        String preDownloadJobInfoStr = preDownloadJob.toJobInfoJson();
        BgDownloadCallback.getInstance().notifyCurrentBgDownloadInfo(preDownloadJobInfoStr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public void startTask() {
    synchronized (this) {
      scheduler.schedule(downloadTask);
      stopped = true;
    }
  }

  @Override
  public long getDownloadedBytes() {
    long totalBytes = 0;
    try {
      for (Map.Entry<String, PreDownloadPkg> entry : preDownloadJob.getFileTasks().entrySet()) {
        totalBytes += entry.getValue().downloadedSize;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return totalBytes;
  }

  @Override
  public void resumeTask() {
    synchronized (this) {
     if (!preDownloadJob.hasUnfinishedPkg()) {
       fetchTask.setNext(downloadTask);
       scheduler.schedule(fetchTask);
     } else {
       scheduler.schedule(downloadTask);
     }
    }
  }

  @Override
  public void fetchPreDownloadJob() {
    if (!preDownloadJob.hasUnfinishedPkg()) {
      fetchTask.setNext(null);
      scheduler.schedule(fetchTask);
    }
  }

  @Override
  public void deletePreDownloadFiles(String[] fileNames) {
    synchronized (this) {
      if (fileNames != null && fileNames.length > 0) {
        for (String name : fileNames) {
          PreDownloadPkg pkg = preDownloadJob.getPkgByFileName(name);
          if (pkg != null && pkg.getDownloadInfo() != null) {
            String taskUrl = pkg.getDownloadInfo().url;
            DownloadTaskInfo info = downloader.getDownload(taskUrl);
            if (info != null) {
              String filepath = info.folderPath + File.separator + info.fileName;
              if (info.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(filepath)) {
                boolean delResult = FileUtil.deleteFile(filepath);
                ReportUtil.reportDelete(new File(filepath), delResult, "");
              }
              downloader.deleteDownload(taskUrl);
              preDownloadJob.removePkg(name);
            } else  {
              LogUtil.d("", "[deletePreDownloadFiles]: task is not in history: " + name);
            }
          } else {
            LogUtil.d("", "[deletePreDownloadFiles]: task is not in current list:" + name);
          }
        }
      } else {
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
      preDownloadJob.reset();
      stopped = true;
      stop();
      clearDownloadDir();
      if (ensureDownloader()) {
        downloader.removeDownloadListener(this);
      }
    }
  }

  @Override
  public DownloaderLibType getLibType() {
    return DownloaderLibType.OWN;
  }

  @Override
  public boolean supportsPause() {
    return true;
  }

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
    return preDownloadJob.toJobInfoJson();
  }

  public String getBgPreDownloadFromCache() {
    if (preDownloadJob.hasPkgs() || stopped) {
      LogUtil.d("", "[getBgPreDownloadFromCache]: turn to get from memory.");
      return getPreDownloadFromMemory();
    } else {
      return cache.getCachedPreDownload();
    }
  }

  @Override
  public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo info) {
    if (info != null && status != null && ensureDownloader()) {
      try {
        PreDownloadPkg task = preDownloadJob.getPkgByUrl(info.url);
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
            if (task.progress != info.progress) {
              task.progress = info.progress;
              notifyTotalProgress();
              if (info.progress % 10 == 0
                      || info.progress > task.errorCode + 10) {
                task.errorCode = info.progress;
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
          case CREATE:
            task.progress = info.progress;
            task.downloadedSize = info.downloadedSize;
            task.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
            break;
          case FAILED:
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
        notifyBgDownloadInfoThrottled(needNotify);
        notifyFileStatus(task.getStatus(), task);
        if (preDownloadJob.tryUpdateJobStatus(task.getStatus())) {
          notifyJobStatus(preDownloadJob.getStatus(), preDownloadJob);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String queryTask(boolean readCache) {
    if (readCache) {
      return PreDownloadCore.getInstance().getBgPreDownloadFromCache();
    }
    return PreDownloadCore.getInstance().getPreDownloadFromMemory();
  }

  @Override
  public void stop() {
    synchronized (this) {
      scheduler.schedule(stopTask);
    }
  }

  private void notifyFileStatus(PreDownloadPkg.DownloadStatus status, PreDownloadPkg task) {
    if (task == null) {
      return;
    }
    for (final IPreDownloadJobListener listener : listeners) {
      listener.onPreDownloadFileStatusChange(status, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(task));
    }
  }

  /**
   * notifyCurrentBgDownloadInfo 每秒最多通知一次，needNotify 为 true 时立即通知
   */
  private void notifyBgDownloadInfoThrottled(Boolean needNotify) {
    if (needNotify || System.currentTimeMillis() - lastNotifyTime >= 1000) {
      lastNotifyTime = System.currentTimeMillis();
      BgDownloadCallback.getInstance().notifyCurrentBgDownloadInfo(this.preDownloadJob.toReportJson());
    }
  }

  private void clearDownloadDir() {
    File file = new File(BgPreDownloadManager.mConfig.getDownloadPath());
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
      if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
        LogUtil.d("", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
        return false;
      }
      if (downloader == null) {
        TkdDownloaderConfig.Builder tkdConfigBuilder = new TkdDownloaderConfig.Builder().maxDownloadCountSameTime(1);
        try {
          tkdConfigBuilder.isSingleSlice(true).isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                  .limitedSpeed(1024L * (long) BgPreDownloadManager.mConfig.getLimitedSpeed());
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
    return (preDownloadJob.getTotalSize() * 2 <= DownloadUtil.getFreeSpace() + FileUtil.getFileSize(new File(DownloadUtil.getDownloadPath())));
  }

  private void notifyTotalProgress() {
    BgDownloadCallback.getInstance().onTotalProgressChange(preDownloadJob.getTotalProgress());
  }

  private void startDownloads() {
    if (!ensureDownloader()) {
      return;
    }
    downloader.addDownloadListener(PreDownloadCore.this);
    boolean complete = false, hasFailedTask = false;
    for (Map.Entry<String, PreDownloadPkg> entry : preDownloadJob.getFileTasks().entrySet()) {
      PreDownloadPkg task = entry.getValue();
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
      PreDownloadPkg task = preDownloadJob.getFileTasks().get(info.url);
      if (task != null && info.downloadStatus == DownloadStatus.COMPLETE) {
        if (FileUtil.checkFileExsits(info.folderPath + File.separator + info.fileName)) {
          LogUtil.d("", info.fileName + " tkd down complete, and file exist");
          task.progress = 100;
          task.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
          cache.updatePkg(task);
          complete = true;
        }
      }
    }
    if (hasFailedTask || complete) {
      notifyBgDownloadInfoThrottled(true);
    }
    if ((hasFailedTask && preDownloadJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.FAILED))
            || (complete && preDownloadJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.COMPLETE))) {
      notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, preDownloadJob);
    }
  }

  public static PreDownloadCore getInstance() {
    return Holder.instance;
  }

  final TaskFetcher cache;

  private PreDownloadCore() {
    super(TaskScheduler.getInstance());
    cache = new TaskFetcher();
  }
}
