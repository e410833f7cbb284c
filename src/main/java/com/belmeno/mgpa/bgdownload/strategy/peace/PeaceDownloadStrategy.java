/*
 * Runs a background pre-download through a downloader reached only via the static proxy. Public
 * calls post fetch, start and stop runnables onto the shared scheduler, and a tick runnable
 * re-posts itself every 500 ms so the proxy can poll the downloader, whose events arrive through
 * the inner callback. The callback builds the job from the reported file list and turns per-file
 * progress and results into package status, log buffers and reports. It also ends the job on
 * success or error. The runnables and the callback share the job, the loadStarted flag and the
 * start and end size maps, and each ending path removes the tick so polling stops.
 */
package com.belmeno.mgpa.bgdownload.strategy.peace;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.bgdownload.core.TaskScheduler;
import com.belmeno.mgpa.bgdownload.report.DownloadReporter;
import com.belmeno.mgpa.bgdownload.strategy.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.strategy.DownloadStrategy;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeaceDownloadStrategy extends AbsDownloadCore implements DownloadStrategy {

    /**
     * Registers the callback on the static proxy that all instances share; setCallback returns
     * early when the downloader was not found, so no events arrive in that case.
     */
    public PeaceDownloadStrategy() {
        super(TaskScheduler.getInstance());
        proxy.setCallback(new DownloadCallback());
    }

    /**
     * Receives the downloader's events through the reflected callback interface; its handlers read
     * and write the job and the size maps of the enclosing strategy.
     */
    private class DownloadCallback implements PreDownloadCallback {

        @Override
        public void onDownloadInit(String[] fileNames, long[] fileSizes, int errorCode) {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadInit] filenames: %s fileSize: %s errorCode: %s", Arrays.toString(fileNames), Arrays.toString(fileSizes),
                    errorCode);
            // A fetch only wants the file list, so once it arrives the load that fetchRunner
            // started is stopped and the tick removed; a load begun by startRunner leaves
            // fetchPending false and is not stopped here.
            if (fetchPending) {
                fetchPending = false;
                loadStarted = false;
                proxy.stopLoad();
                stopTicking();
            }
            // prepareTask adds one package per reported file to any existing job and marks it
            // INFO_FETCH_END before listeners are told.
            job = prepareTask(fileNames, fileSizes);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_END, job);
        }

        @Override
        public void onDownloadReturn(String fileName, int errorCode) {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadReturn]: fileName: %s, errorCode: %d", fileName, errorCode);
            // Zero means the file finished; any other code marks only that one file as failed.
            if (errorCode == 0) {
                onFileComplete(fileName);
            } else {
                onFileFailed(fileName, errorCode);
            }
        }

        @Override
        public void onDownloadProgress(String fileName, long nowSize, long totalSize) {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadProgress]: fileName: %s, nowSize: %d, totalSize: %d", fileName, nowSize, totalSize);
            // The first size seen for a file is kept as its start and the latest as its end, so
            // calculatePkgSize counts only bytes fetched in this session; for example, first 300
            // and last 1000 give 700.
            recordFileSize(fileName, nowSize);
            // When tryUpdateJobStatus returns true the job status is read again: at DOWNLOAD_START
            // the file gets its start record, otherwise a progress record, and listeners are
            // notified of that status; when it returns false only the file progress is updated and
            // nobody is notified.
            if (job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
                if (job.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                    onFileStart(fileName, nowSize, totalSize);
                } else {
                    onFileProgress(fileName, nowSize, totalSize);
                }
                notifyJobStatus(job.getStatus(), job);
            } else {
                onFileProgress(fileName, nowSize, totalSize);
            }
        }

        @Override
        public void onDownloadError(int errorCode) {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadError]: errorCode: %d", errorCode);
            // A job-wide error stops the load and ends the job; code 70254641 is recorded as
            // NO_TASKS with result "1", and every other code as DOWNLOAD_ERROR with result "0".
            loadStarted = false;
            proxy.stopLoad();
            if (errorCode == 70254641) {
                job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                job.setEndReason(EndReason.NO_TASKS);
                DownloadReporter.report("0", null, "totalTAG", 0L, "1", String.valueOf(errorCode), "no task", 0L);
            } else {
                DownloadReporter.report("0", null, "totalTAG", 0L, "0", String.valueOf(errorCode), "", 0L);
                job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                job.setEndReason(EndReason.DOWNLOAD_ERROR);
            }
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
            stopTicking();
        }

        @Override
        public void onDownloadSuccess() {
            LogUtil.debug("MGPA-AbsDownloadCore[onDownloadSuccess]");
            loadStarted = false;
            proxy.stopLoad();
            String msg = "";
            // A success with no packages in the job is recorded as NO_TASKS rather than
            // DOWNLOAD_COMPLETE; the total report carries the bytes summed over all packages by
            // calculateTotalSize.
            if (!job.hasPkgs()) {
                job.setEndReason(EndReason.NO_TASKS);
                msg = "no task";
            } else {
                job.setEndReason(EndReason.DOWNLOAD_COMPLETE);
            }
            DownloadReporter.report("0", null, "totalTAG", 0L, "1", "", msg, calculateTotalSize());
            job.setStatus(PreDownloadJobStatus.FOLLOW_END);
            notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
            stopTicking();
        }
    }

    /**
     * Static, so all strategy instances share one proxy and the downloader it reflected.
     */
    static PeaceDownloaderProxy proxy = new PeaceDownloaderProxy();

    // set when a fetch started the load; the load is stopped once the file info arrives.
    boolean fetchPending = false;

    // per-file sizes, to count the bytes downloaded for each file.
    ConcurrentHashMap<String, Long> startSizes = new ConcurrentHashMap<>();
    /**
     * Latest size seen per file: progress events overwrite it, and completion sets it to the full
     * file size. It is paired with startSizes by file name.
     */
    ConcurrentHashMap<String, Long> endSizes = new ConcurrentHashMap<>();

    // whether the load has been started.
    private volatile boolean loadStarted = false;

    /**
     * When the service is closed, the job ends with NO_ALLOW. Otherwise the runnable announces
     * INFO_FETCH_START and, only if no load is running, starts one with fetchPending set so that
     * onDownloadInit stops it again once the file list arrives; a failed start ends the job as
     * DOWNLOAD_ERROR.
     */
    Runnable fetchRunner = new Runnable() {
        public void run() {
            LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d("MGPA-AbsDownloadCore", "[mFetchRunner]: BgPreDownload Service func is not open.");
                job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                job.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                stopTicking();
                return;
            }
            job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, job);
            if (!loadStarted) {
                fetchPending = true;
                loadStarted = proxy.startLoad();
                if (!loadStarted) {
                    LogUtil.e("MGPA-AbsDownloadCore", "[mFetchRunner]: starLoad fail.");
                    job.setEndReason(EndReason.DOWNLOAD_ERROR);
                    job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    stopTicking();
                }
            }
        }
    };

    /**
     * Like fetchRunner, but it moves the job to INFO_FETCH_START only from JOB_CREATE, so a
     * resumed job keeps its status. It also leaves fetchPending false, so the load keeps running
     * after the file info arrives.
     */
    Runnable startRunner = new Runnable() {
        public void run() {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d("MGPA-AbsDownloadCore", "[mStartRunner]: BgPreDownload Service func is not open.");
                job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                job.setEndReason(EndReason.NO_ALLOW);
                notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                stopTicking();
                return;
            }
            if (job.getStatus() == PreDownloadJobStatus.JOB_CREATE) {
                job.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyJobStatus(PreDownloadJobStatus.INFO_FETCH_START, job);
            }
            if (!loadStarted) {
                loadStarted = proxy.startLoad();
                if (!loadStarted) {
                    LogUtil.e("MGPA-AbsDownloadCore", "[mStartRunner]: starLoad fail.");
                    job.setEndReason(EndReason.DOWNLOAD_ERROR);
                    job.setStatus(PreDownloadJobStatus.FOLLOW_END);
                    notifyJobStatus(PreDownloadJobStatus.FOLLOW_END, job);
                    stopTicking();
                }
            }
        }
    };

    /**
     * Stops the load, turns started or in-progress packages to PAUSE and the job to
     * DOWNLOAD_PAUSE, then notifies listeners with that status.
     */
    Runnable stopRunner = new Runnable() {
        public void run() {
            LogUtil.d("MGPA-AbsDownloadCore", "[mStopRunner]");
            loadStarted = false;
            proxy.stopLoad();
            pauseDownloads();
            notifyJobStatus(job.getStatus(), job);
        }

    };

    /**
     * polls the downloader every 500 ms.
     */
    private final Runnable tickRunner = new Runnable() {
        public void run() {
            proxy.tick();
            // Re-posting itself keeps the poll going until stopTicking removes the pending copy.
            scheduler.postDelayed(this, 500L);
        }
    };

    /**
     * Creates the job if none exists yet. Packages are built only up to the shorter of the two
     * arrays, so 3 names and 2 sizes give 2 packages. Each package uses the file name in both name
     * positions.
     */
    private PreDownloadJob prepareTask(String[] fileNames, long[] fileSizes) {
        if (job == null) {
            job = new PreDownloadJob();
        }
        job.setAllowDownload(true);
        job.setRetryIntervalTime(0);
        for (int i = 0, length = Math.min(fileNames.length, fileSizes.length); i < length; i++) {
            PreDownloadPkg preDownloadPkg = new PreDownloadPkg(fileNames[i], "", fileNames[i], fileSizes[i], "", false);
            job.addPkg(preDownloadPkg);
        }
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        job.setEndReason(EndReason.NONE);
        return job;
    }

    /**
     * Empty names are ignored; putIfAbsent keeps the first size as the baseline while put always
     * overwrites the end size.
     */
    private void recordFileSize(String fileName, long size) {
        if (StringUtil.isEmpty(fileName)) {
            return;
        }
        startSizes.putIfAbsent(fileName, size);
        endSizes.put(fileName, size);
    }

    /**
     * The end size is set to the full file size before calculatePkgSize runs, so the reported
     * bytes run from the first size seen to the file size; for example, first seen 200 of 1000
     * reports 800. File names the job does not know are ignored.
     */
    private void onFileComplete(String fileName) {
        PreDownloadPkg pkgByFileName = job.getPkgByFileName(fileName);
        if (pkgByFileName == null) {
            return;
        }
        endSizes.put(fileName, pkgByFileName.getFileSize());
        long pkgSize = calculatePkgSize(pkgByFileName);
        pkgByFileName.progress = 100;
        pkgByFileName.downloadedSize = pkgByFileName.getFileSize();
        // logBuffer collects progress values and infoBuffer one letter per event (s for start, d
        // for a logged progress step, c for complete, f for failed), each preceded by an
        // underscore.
        pkgByFileName.logBuffer.append("_").append(pkgByFileName.progress);
        pkgByFileName.infoBuffer.append("_").append("c");
        pkgByFileName.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
        DownloadReporter.report("0", pkgByFileName, "", 0L, "1", "", "", pkgSize);
    }

    private void onFileFailed(String fileName, int errorCode) {
        PreDownloadPkg pkgByFileName = job.getPkgByFileName(fileName);
        if (pkgByFileName == null) {
            return;
        }
        pkgByFileName.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        pkgByFileName.logBuffer.append("_").append(pkgByFileName.progress);
        pkgByFileName.infoBuffer.append("_").append("f");
        DownloadReporter.report("0", pkgByFileName, "", 0L, "0", String.valueOf(errorCode), "", 0L);
    }

    /**
     * Records the start only while the job is at DOWNLOAD_START. The percent goes into the log
     * only; the package's progress field is left unchanged.
     */
    private void onFileStart(String fileName, long nowSize, long totalSize) {
        int progress = 0;
        if (totalSize > 0) {
            // Float division truncated to an int, so 250 of 1000 gives 25; a total of zero or less
            // leaves 0 and avoids dividing by zero.
            progress = (int) ((((float) nowSize) / ((float) totalSize)) * 100.0f);
        }
        if (job.getStatus() != PreDownloadJobStatus.DOWNLOAD_START) {
            return;
        }
        PreDownloadPkg pkgByFileName = job.getPkgByFileName(fileName);
        if (pkgByFileName == null) {
            return;
        }
        pkgByFileName.logBuffer.append("_").append(progress);
        pkgByFileName.infoBuffer.append("_").append("s");
        pkgByFileName.downloadedSize = nowSize;
        pkgByFileName.setStatus(PreDownloadPkg.DownloadStatus.START);
        DownloadReporter.report("0", pkgByFileName, "", 0L, "1", "", "", 0L);
    }

    /**
     * Updates progress, size and status on every event, but appends to the buffers only when the
     * progress has risen enough since the last logged value.
     */
    private void onFileProgress(String fileName, long nowSize, long totalSize) {
        int progress = 0;
        if (totalSize > 0) {
            progress = (int) ((((float) nowSize) / ((float) totalSize)) * 100.0f);
        }
        PreDownloadPkg pkgByFileName = job.getPkgByFileName(fileName);
        if (pkgByFileName == null) {
            return;
        }
        pkgByFileName.progress = progress;
        pkgByFileName.downloadedSize = nowSize;
        pkgByFileName.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
        // log the progress in steps of at least 10 percent
        if (pkgByFileName.progress - pkgByFileName.lastLoggedProgress >= 10) {
            // For example, with 20 last logged, 29 adds nothing and 31 is logged and becomes the
            // new mark.
            pkgByFileName.lastLoggedProgress = pkgByFileName.progress;
            pkgByFileName.logBuffer.append("_").append(pkgByFileName.progress);
            pkgByFileName.infoBuffer.append("_").append("d");
        }
    }

    /**
     * bytes downloaded for the package since its first recorded size, 0 if unknown.
     */
    private long calculatePkgSize(PreDownloadPkg pkg) {
        long pkgSize = 0;

        if (pkg == null) {
            LogUtil.d("MGPA-AbsDownloadCore", "[calculateFileDownloadSize]: pkg is null");
            return pkgSize;
        }

        Long startSize = startSizes.get(pkg.getFileName());
        Long endSize = endSizes.get(pkg.getFileName());
        // Both sizes must exist. A file that completes without any progress event has an end size
        // but no start size, so it counts as 0.
        if (startSize != null && endSize != null) {
            pkgSize = endSize - startSize;
        }

        return pkgSize;
    }

    /**
     * Sums calculatePkgSize over all packages; any exception while iterating makes the whole total
     * 0 instead of a partial sum.
     */
    private long calculateTotalSize() {
        long totalSize = 0;
        try {
            Iterator<Map.Entry<String, PreDownloadPkg>> iterator = job.getFileTasks().entrySet().iterator();
            while (iterator.hasNext()) {
                totalSize += calculatePkgSize(iterator.next().getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }

        return totalSize;
    }

    private void startTicking() {
        scheduler.post(tickRunner);
    }

    private void stopTicking() {
        scheduler.removeCallbacks(tickRunner);
    }

    private void pauseDownloads() {
        // setup all file tasks in download or start status as pause status.
        Iterator<Map.Entry<String, PreDownloadPkg>> iterator = job.getFileTasks().entrySet().iterator();
        while (iterator.hasNext()) {
            PreDownloadPkg value = iterator.next().getValue();
            if (value.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || value.getStatus() == PreDownloadPkg.DownloadStatus.START) {
                value.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        // The job moves to DOWNLOAD_PAUSE whatever the package states were, even if no package was
        // running.
        job.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    /**
     * Forwards the service lifecycle to the downloader; the proxy does nothing when no downloader
     * was found.
     */
    @Override
    public void onCreate(Service service) {
        proxy.forwardOnCreate(service);
    }

    @Override
    public void onDestroy(Service service) {
        proxy.forwardOnDestroy();
    }

    @Override
    public DownloaderLibType getDownloaderLibType() {
        return DownloaderLibType.PEACE;
    }

    /**
     * verify if this downloader is usable.
     */
    @Override
    public boolean isSupported() {
        // True only when reflection found both the downloader and the callback interface when the
        // proxy was built.
        return proxy.isAvailable();
    }

    /**
     * Clears fetchPending first so a load begun now is not stopped by the next onDownloadInit,
     * then posts the start and begins polling.
     */
    @Override
    public void startDownload() {
        fetchPending = false;
        scheduler.post(startRunner);
        startTicking();
    }

    /**
     * Same steps as startDownload; startRunner leaves the job status alone unless it is still
     * JOB_CREATE.
     */
    @Override
    public void resumeDownload() {
        fetchPending = false;
        scheduler.post(startRunner);
        startTicking();
    }

    /**
     * fetchPending is left to fetchRunner, which sets it when no load is running.
     */
    @Override
    public void fetchInfo() {
        scheduler.post(fetchRunner);
        startTicking();
    }

    // no-op for this downloader.
    @Override
    public void deletePreDownloadFiles(String[] fileNames) {

    }

    @Override
    public void destroy() {

    }

    /**
     * Counts only bytes seen since each file's first recorded size, not the full file sizes.
     */
    @Override
    public long getDownloadedSize() {
        return calculateTotalSize();
    }

    @Override
    public String queryTask(boolean isSendResponse) {
        return job.toJobInfoJson();
    }

    /**
     * The tick is removed at once, while the stop itself runs later on the scheduler.
     */
    @Override
    public void stop() {
        scheduler.post(stopRunner);
        stopTicking();
    }
}
