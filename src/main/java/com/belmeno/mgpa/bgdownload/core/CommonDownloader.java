/*
 * Runs a background pre-download job for a URL: startDownload gives the shared fetch callback the
 * URL and startTask as its task, and FetchTaskRunnable schedules its next task only after the job
 * description has been fetched. startTask checks that the job has unfinished packages, that there
 * is enough disk space and that the network is allowed, then starts each package that is neither
 * complete nor failed on a downloader that runs at most one download at a time. This object is
 * registered as that downloader's listener. Status callbacks update the matching package's
 * progress, size, status and log buffers, and report start, pause, complete and failed events. Job
 * info is pushed to the notifier at most once a second, except for complete or failed events,
 * which push at once. A completed file is kept only if its MD5 matches the package, and is then
 * moved under the app's external files dir.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgDownloadHelper;
import com.belmeno.mgpa.bgdownload.BgDownloadNotifier;
import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.ReportDispatcher;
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

public class CommonDownloader implements DownloadListener {

    /**
     * Time in milliseconds of the last job-info push; starting at 0 means the first call always
     * passes the one-second throttle.
     */
    private long lastNotifyTime = 0L;
    /**
     * Replaced as a whole by FetchTaskRunnable when a fetch succeeds, so all package state below
     * belongs to whichever job was fetched last.
     */
    PreDownloadJob preDownloadJob = new PreDownloadJob();
    /**
     * Created lazily by initDownloader and reused after that; stays null if creation failed, so
     * the next call tries again.
     */
    private ITkdDownloader tkdDownloader;
    final TaskScheduler scheduler;
    final TaskFetcher fetcher;

    /**
     * 任务回调
     */
    private final BgDownloadTask.BgDownloadCallback fetchCallback = new FetchTaskRunnable(this);


    /**
     * Runs after a successful fetch. Each failed check records an EndReason and returns without
     * starting anything, in the order tasks, space, network. An exception is printed and
     * swallowed, and then no end reason is set.
     */
    private final BgDownloadTask startTask = new BgDownloadTask() {
        @Override
        public void run() {
            LogUtil.d("MGPA-CommonDownloadFunction", "[DownloadTask]: execute downloadTask");
            try {
                if (!preDownloadJob.hasUnfinishedPkg()) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: no tasks.");
                    preDownloadJob.setEndReason(EndReason.NO_TASKS);
                    return;
                }
                if (!hasEnoughSpace()) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: don't enough space");
                    preDownloadJob.setEndReason(EndReason.NO_SPACE);
                    return;
                }
                // Mobile data is used only when the config allows it; otherwise Wi-Fi must be
                // connected.
                if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
                    LogUtil.d("MGPA-CommonDownloadFunction", "[startDownload]: no allow download without WiFi.");
                    preDownloadJob.setEndReason(EndReason.INCORRECT_NETWORK);
                    return;
                }

                // This can still return without starting anything, and without an end reason, if
                // the downloader cannot be set up.
                startPendingTasks();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };;

    /**
     * 节流通知
     */
    private void throttledNotify(Boolean force) {
        // Unforced calls within 1000 ms of the last push are dropped: after a push at t=0, calls
        // at 400 and 900 are skipped and a call at 1000 goes through.
        if (!force && System.currentTimeMillis() - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        BgDownloadNotifier.Holder.getInstance().notifyCurrentBgDownloadInfo(preDownloadJob.toJobInfoJson());
    }

    /**
     * Private so the holder's single instance is the only one.
     */
    private CommonDownloader() {
        this.scheduler = new TaskScheduler();
        this.fetcher = new TaskFetcher();
    }

    /**
     * The nested holder class is initialized on the first getInstance call, and class
     * initialization runs once, so only one instance is ever built.
     */
    private static class InstanceHolder {
        private static final CommonDownloader instance = new CommonDownloader();
    }

    public static CommonDownloader getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns false whenever the control role is NONE, even if a downloader already exists, so
     * both starting and status handling stop in that case. Any Throwable during setup is logged
     * and also gives false.
     */
    private boolean initDownloader() {
        try {
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d("MGPA-CommonDownloadFunction", "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }
            if (tkdDownloader == null) {
                // Limits the downloader to one download at a time, so packages are fetched one
                // after another.
                final TkdDownloaderConfig.Builder builder = new TkdDownloaderConfig.Builder().maxDownloadCountSameTime(1);
                // The configured speed is scaled by 1024, so 512 becomes 524288. If one of these
                // chained calls throws an Error, the later calls in the chain are skipped, but the
                // builder still builds with the count limit already set.
                try {
                    /* options that older SDK versions may not support */
                    builder
                            .isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error err) {
                    LogUtil.e("MGPA-CommonDownloadFunction", "[PreDownloadPkg]: download sdk not support: single" +
                            " slice / auto resume by WiFi / limited speed config.");
                }
                tkdDownloader = TkdDownload.downloader(AppUtil.getAppContext(), builder.build());
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("MGPA-CommonDownloadFunction", "[Downloader]: get fail");
            return false;
        }
    }

    /**
     * 检测空间
     */
    private boolean hasEnoughSpace() {
        // Needs twice the job's total size, counting what is already in the download dir as
        // reusable. With a total of 300, it needs 600: 400 available plus 250 already present
        // gives 650, so the check passes.
        return preDownloadJob.getTotalSize() * 2L <= BgDownloadHelper.Util.getAvailableSpace()
                + FileUtil.getFileSize(new File(BgDownloadHelper.Util.getDownloadDir()));
    }

    /**
     * Pushes the aggregate progress directly, outside the one-second throttle.
     */
    private void notifyTotalProgress() {
        BgDownloadNotifier.Holder.getInstance().onTotalProgressChange(preDownloadJob.getTotalProgress());
    }

    private void startPendingTasks() {
        if(!initDownloader()){
            return;
        }

        // Registered before any start call, so callbacks fired while starting reach
        // onDownloadStatusChanged.
        tkdDownloader.addDownloadListener(this);

        for (Map.Entry<String, PreDownloadPkg> entry : preDownloadJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE
                    || pkg.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) {
                continue;
            }
            // A nonzero start code marks only that package FAILED, and the loop goes on with the
            // rest; 0 marks it PROGRESS.
            int startCode = tkdDownloader.startDownload(pkg.getDownloadInfo());
            LogUtil.e("MGPA-CommonDownloadFunction", "[tkdStartDownload]: start code: " + startCode);
            pkg.setStatus(startCode != 0 ? PreDownloadPkg.DownloadStatus.FAILED
                    : PreDownloadPkg.DownloadStatus.PROGRESS);
        }

        // 将tkd已下载完成且文件存在的任务标记为完成
        for (DownloadTaskInfo info : tkdDownloader.getAllDownloadList()) {
            // The file-task map is keyed by URL; downloader entries that are not part of this job
            // are ignored.
            PreDownloadPkg pkg = preDownloadJob.getFileTasks().get(info.url);
            if (pkg == null) {
                continue;
            }

            // This pass runs after the start loop, so it overrides the PROGRESS status set there.
            // A COMPLETE entry whose file is gone keeps the status from the first loop.
            if (info.downloadStatus == DownloadStatus.COMPLETE
                    && FileUtil.checkFileExsits(info.folderPath + File.separator + info.fileName)) {
                LogUtil.d("MGPA-CommonDownloadFunction", "[tkdStartDownload]: " + info.fileName
                        + " tkd download complete, and file exist");
                pkg.progress = 100;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            }
        }
    }

    /**
     * The lock makes sure the URL and the task are set on the shared callback together before it
     * is scheduled.
     */
    public void startDownload(String url) {
        synchronized (this) {
            fetchCallback.url = url;
            fetchCallback.setTask(startTask);
            scheduler.schedule(fetchCallback);
        }
    }


    @Override
    public void onDownloadStatusChanged(DownloadStatus donwloadstatus, DownloadTaskInfo downloadTaskInfo) {
        // Calling initDownloader here also drops callbacks while the control role is NONE.
        if (downloadTaskInfo == null || donwloadstatus == null || !initDownloader()) {
            return;
        }

        try {
            // Callbacks for URLs that are not in the current job are logged and ignored.
            PreDownloadPkg pkg = preDownloadJob.getPkgByUrl(downloadTaskInfo.url);
            if (pkg == null) {
                LogUtil.w("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: task not in " +
                        "PreDownloadJob :"
                        + downloadTaskInfo.fileName + " deleted.");
                return;
            }

            LogUtil.debug("MGPA-CommonDownloadFunction[onDownloadStatusChanged]: fileName: %s; status: %s; progress:"
                            + " %s; speed: %s", downloadTaskInfo.fileName, donwloadstatus, downloadTaskInfo.progress,
                    BgDownloadHelper.Util.formatSpeed(downloadTaskInfo.speed));

            boolean needImmediatelyNotify = false;
            // Empty when the downloader gives no error detail.
            String errorCode = downloadTaskInfo.errorDetail != null ? String.valueOf(downloadTaskInfo.errorDetail
                    .errCode) : "";
            String downloadClientErrorCode = "";
            switch (donwloadstatus) {
                case CREATE:
                    pkg.progress = downloadTaskInfo.progress;
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    needImmediatelyNotify = false;
                    break;
                case START:
                    // START, PAUSE and FAILED each add one progress entry to the log and info
                    // buffers and send a report.
                    pkg.logBuffer.append("_").append(downloadTaskInfo.progress);
                    pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                    pkg.progress = downloadTaskInfo.progress;
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    notifyTotalProgress();
                    needImmediatelyNotify = false;
                    ReportDispatcher.Reporter.reportDownload("", pkg, "", downloadTaskInfo.speed, "", errorCode,
                            downloadClientErrorCode);
                    break;
                case PROGRESS:
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    // The aggregate push and logging happen only when the percentage actually
                    // changes; repeated callbacks at the same value update only the size and
                    // status.
                    if (pkg.progress != downloadTaskInfo.progress) {
                        pkg.progress = downloadTaskInfo.progress;
                        notifyTotalProgress();
                        // Logs when progress is a multiple of 10, or when it is more than 10 past
                        // the last logged value. After 20 was logged, 27 is skipped, 30 is logged,
                        // and a jump from 20 to 31 is also logged.
                        if (downloadTaskInfo.progress % 10 == 0 || downloadTaskInfo.progress > pkg.lastLoggedProgress + 10) {
                            pkg.lastLoggedProgress = downloadTaskInfo.progress;
                            pkg.logBuffer.append("_").append(downloadTaskInfo.progress);
                            pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                        }
                    }
                    break;
                case PAUSE:
                    pkg.logBuffer.append("_").append(downloadTaskInfo.progress);
                    pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                    pkg.progress = downloadTaskInfo.progress;
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    notifyTotalProgress();
                    needImmediatelyNotify = false;
                    ReportDispatcher.Reporter.reportDownload("", pkg, "", downloadTaskInfo.speed, "", errorCode,
                            downloadClientErrorCode);
                    break;
                case COMPLETE:
                    pkg.logBuffer.append("_").append(downloadTaskInfo.progress);
                    pkg.progress = downloadTaskInfo.progress;
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                    // Completion bypasses the throttle, even when the MD5 check or the move below
                    // turns it into a failure.
                    needImmediatelyNotify = true;
                    File srcFile = new File(pkg.getDownloadInfo().folderPath, pkg.getDownloadInfo().fileName);
                    // The MD5 is compared case-insensitively with the package's expected value; a
                    // null MD5 counts as a mismatch.
                    String md5 = FileUtil.calcMD5(srcFile);
                    if (md5 != null && md5.equalsIgnoreCase(pkg.getMd5())) {
                        pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                        // The destination is the external files dir plus the package path, with
                        // the same file name.
                        File destFile = new File(AppUtil.getAppExFilesDir() + File.separator + pkg.path,
                                pkg.getDownloadInfo().fileName);
                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: "
                                + downloadTaskInfo.fileName + " download hotfix complete. now move to dest path: "
                                + destFile.getPath());
                        // Any older copy is deleted first, so the move replaces it.
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        boolean renameSucc = srcFile.renameTo(destFile);
                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: rename file " + renameSucc);
                        // A failed move turns the downloader's COMPLETE into FAILED, and the
                        // report carries -1003.
                        if (!renameSucc) {
                            pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                            errorCode = "-1003";
                            downloadClientErrorCode = "";
                        } else {
                            // On a successful move the report carries an empty error code.
                            errorCode = downloadClientErrorCode;
                            downloadClientErrorCode = "";
                        }
                    } else {
                        LogUtil.d("MGPA-CommonDownloadFunction", "[onDownloadStatusChanged]: " + downloadTaskInfo
                                .fileName + " download complete. but md5 is error,so delete.");
                        // A mismatching file is deleted, the package is marked FAILED, and the
                        // report carries -1002.
                        srcFile.delete();
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                        pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                        errorCode = "-1002";
                        downloadClientErrorCode = "";
                    }
                    notifyTotalProgress();
                    ReportDispatcher.Reporter.reportDownload("", pkg, "", downloadTaskInfo.speed, "", errorCode,
                            downloadClientErrorCode);
                    break;
                case FAILED:
                    LogUtil.e("MGPA-CommonDownloadFunction", downloadTaskInfo.fileName + " download failed!!!  " + errorCode);
                    pkg.logBuffer.append("_").append(downloadTaskInfo.progress);
                    pkg.infoBuffer.append("_").append(downloadClientErrorCode);
                    pkg.progress = downloadTaskInfo.progress;
                    pkg.downloadedSize = downloadTaskInfo.downloadedSize;
                    // The failed package keeps its error code as its job summary.
                    pkg.jobSummary = errorCode;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                    needImmediatelyNotify = true;
                    notifyTotalProgress();
                    ReportDispatcher.Reporter.reportDownload("", pkg, "", downloadTaskInfo.speed, "", errorCode,
                            downloadClientErrorCode);
                    break;
                // Other statuses change nothing and only pass through the throttle.
                default:
                    needImmediatelyNotify = false;
                    break;
            }
            // Each handled callback ends with at most one job-info push, forced only for complete
            // or failed events.
            throttledNotify(needImmediatelyNotify);
        } catch (Exception e) {
            // Exceptions are swallowed here, so none propagate back into the downloader's
            // callback.
            e.printStackTrace();
        }
    }
}
