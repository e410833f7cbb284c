/*
 * Holds one background pre-download job: a set of package downloads, the job-level status and end
 * reason, and the running total size. A job is built from JSON by one of two factory methods,
 * which also merge the job's speed cap into the shared BgPreDownloadManager.mConfig limit before
 * adding each package. As a package's download status changes, tryUpdateJobStatus folds the
 * statuses of all packages into one job status. The serializers and getTotalProgress then report
 * size and averaged progress. The constructor calls reset, which empties both package maps.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg.DownloadStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadJob {

    /**
     * 任务类型
     */
    public int jobType = 1;
    /**
     * Keyed by download URL; this is the map that status checks, progress and serialization
     * iterate. A second package with the same URL replaces the first here.
     */
    private final HashMap<String, PreDownloadPkg> fileTasks = new HashMap<>(8);
    /**
     * Keyed by file name and kept in step with fileTasks by addPkg and removePkg.
     */
    private final HashMap<String, PreDownloadPkg> fileNameMap = new HashMap<>(8);
    private EndReason endReason;
    private String errorDetail;
    private PreDownloadJobStatus status;
    /**
     * Sum of getFileSize over added packages, minus removed ones. absTotalSize is only set from
     * outside and is only written out for the KOG downloader.
     */
    private long totalSize;
    private long absTotalSize;
    private boolean allowDownload;

    // 重试间隔
    private int retryIntervalTime;

    public PreDownloadJob() {
        reset();
    }

    /**
     * Type one: isDownload defaults to false when absent. The speed merge treats 0 as no limit. If
     * both values are nonzero the smaller wins (500 and 300 give 300); otherwise the larger wins
     * (0 and 300 give 300). A negative result becomes 100. The result is written back to the
     * shared config, so it carries over to later jobs. A missing pkgList throws JSONException, and
     * a non-object element fails the cast.
     */
    public static PreDownloadJob fromJsonAsTypeOne(JSONObject obj) throws JSONException {
        PreDownloadJob job = new PreDownloadJob();
        job.setAllowDownload(obj.optBoolean("isDownload"));
        job.jobType = 1;
        //下载器级别的最大速率
        long maxSpeed = obj.optLong("maxSpeed", 0);
        long curLimitSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
        if (0 != maxSpeed && 0 != curLimitSpeed) {
            maxSpeed = Math.min(maxSpeed, curLimitSpeed);
        } else {
            maxSpeed = Math.max(maxSpeed, curLimitSpeed);
        }
        if (maxSpeed < 0){
            maxSpeed = 100;
        }
        BgPreDownloadManager.mConfig.setLimitedSpeed(maxSpeed);
        int retryIntervalTime = obj.optInt("retryIntervalTime", 0);
        job.setRetryIntervalTime(retryIntervalTime);
        JSONArray array = obj.getJSONArray("pkgList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = (JSONObject) array.get(i);
            job.addPkg(PreDownloadPkg.fromJson(json));
        }
        return job;
    }

    /**
     * Same as the type one parser except that jobType is 2 and isDownload defaults to true when
     * absent.
     */
    public static PreDownloadJob fromJsonAsTypeTwo(JSONObject obj) throws JSONException {
        PreDownloadJob job = new PreDownloadJob();
        job.jobType = 2;
        job.setAllowDownload(obj.optBoolean("isDownload", true));
        //下载器级别的最大速率
        long maxSpeed = obj.optLong("maxSpeed", 0);
        long curLimitSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
        if (0 != maxSpeed && 0 != curLimitSpeed) {
            maxSpeed = Math.min(maxSpeed, curLimitSpeed);
        } else {
            maxSpeed = Math.max(maxSpeed, curLimitSpeed);
        }
        if (maxSpeed < 0){
            maxSpeed = 100;
        }
        BgPreDownloadManager.mConfig.setLimitedSpeed(maxSpeed);
        int retryIntervalTime = obj.optInt("retryIntervalTime", 0);
        job.setRetryIntervalTime(retryIntervalTime);
        JSONArray array = obj.getJSONArray("pkgList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = (JSONObject) array.get(i);
            job.addPkg(PreDownloadPkg.fromJson(json));
        }
        return job;
    }

    public int getRetryIntervalTime() {
        return retryIntervalTime;
    }

    public PreDownloadPkg getPkgByFileName(String fileName) {
        return fileNameMap.get(fileName);
    }

    public void setRetryIntervalTime(int retryIntervalTime) {
        this.retryIntervalTime = retryIntervalTime;
    }

    public void setAbsTotalSize(long absTotalSize) {
        this.absTotalSize = absTotalSize;
    }

    public void setEndReason(EndReason endReason) {
        this.endReason = endReason;
    }

    public void setStatus(PreDownloadJobStatus status) {
        this.status = status;
    }

    /**
     * The size is added before the put, so totalSize grows even when the URL key replaces an
     * existing package.
     */
    public void addPkg(PreDownloadPkg pkg) {
        totalSize += pkg.getFileSize();
        fileTasks.put(pkg.getDownloadInfo().url, pkg);
        fileNameMap.put(pkg.getDownloadInfo().fileName, pkg);
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    // 如果单个pkg的状态更新后需要设置JobStatus，则返回true
    public boolean tryUpdateJobStatus(DownloadStatus remoteStatus) {
        LogUtil.debug("[tryUpdateJobStatus]: current: %s new: %s", status, remoteStatus);
        PreDownloadJobStatus nextStatus = status;
        switch (remoteStatus) {
            case PROGRESS:
                // The first PROGRESS after INFO_FETCH_END or DOWNLOAD_PAUSE yields DOWNLOAD_START.
                // The next one yields DOWNLOAD_PROGRESS, and later ones leave the status
                // unchanged.
                nextStatus = (status == PreDownloadJobStatus.INFO_FETCH_END || status == PreDownloadJobStatus.DOWNLOAD_PAUSE)
                        ? PreDownloadJobStatus.DOWNLOAD_START
                        : PreDownloadJobStatus.DOWNLOAD_PROGRESS;
                // 既然开始下载了，那结束原因就是NONE
                endReason = EndReason.NONE;
                break;
            case FAILED:
                // 只要有失败的，并且都已经结束的，那状态就变成失败
                boolean allFinishFailed = true;
                // The job ends only once every package is COMPLETE or FAILED. A job with no
                // packages passes this check.
                for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                    PreDownloadPkg pkg = entry.getValue();
                    DownloadStatus dStatus = pkg.getStatus();
                    if (!(dStatus == DownloadStatus.COMPLETE || dStatus == DownloadStatus.FAILED)) {
                        allFinishFailed = false;
                        break;
                    }
                }
                if (allFinishFailed) {
                    nextStatus = PreDownloadJobStatus.FOLLOW_END;
                    endReason = EndReason.DOWNLOAD_ERROR;
                }
                break;
            case PAUSE:
                // 只要有一个在下载，那这个状态就依然是在下载
                boolean hasOneProgress = false;
                // A single package still downloading keeps the job out of DOWNLOAD_PAUSE.
                for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                    PreDownloadPkg pkg = entry.getValue();
                    if (pkg.getStatus() == DownloadStatus.PROGRESS) {
                        hasOneProgress = true;
                        break;
                    }
                }
                if (!hasOneProgress) {
                    nextStatus = PreDownloadJobStatus.DOWNLOAD_PAUSE;
                    endReason = EndReason.NONE;
                }
                break;
            case COMPLETE:
                // 只要有任意一个失败，那结果就是失败 否则就是成功
                boolean allFinishComplete = true;
                boolean hasFailed = false;
                // The loop has no early exit, so it records both whether any package failed and
                // whether all have finished. For example, statuses COMPLETE, FAILED and COMPLETE
                // give FOLLOW_END with DOWNLOAD_ERROR.
                for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                    PreDownloadPkg pkg = entry.getValue();
                    DownloadStatus dStatus = pkg.getStatus();
                    if (dStatus == DownloadStatus.FAILED) {
                        hasFailed = true;
                    }
                    if (!(dStatus == DownloadStatus.COMPLETE || dStatus == DownloadStatus.FAILED)) {
                        allFinishComplete = false;
                    }
                }
                if (allFinishComplete) {
                    nextStatus = PreDownloadJobStatus.FOLLOW_END;
                    endReason = hasFailed ? EndReason.DOWNLOAD_ERROR : EndReason.DOWNLOAD_COMPLETE;
                }
                break;
            default:
                break;
        }
        // The caller gets true only on a real status transition.
        if (nextStatus == status) {
            // status没变化
            return false;
        }
        status = nextStatus;
        return true;
    }

    public EndReason getEndReason() {
        return endReason;
    }

    public PreDownloadPkg getPkgByUrl(String url) {
        return fileTasks.get(url);
    }

    public HashMap<String, PreDownloadPkg> getFileTasks() {
        return fileTasks;
    }

    /**
     * Looks the package up by file name, then removes it from the URL map and subtracts its size.
     * An unknown name changes nothing.
     */
    public void removePkg(String fileName) {
        PreDownloadPkg pkg = fileNameMap.remove(fileName);
        if (pkg != null) {
            fileTasks.remove(pkg.getDownloadInfo().url);
            totalSize -= pkg.getFileSize();
        }
    }

    public PreDownloadJobStatus getStatus() {
        return status;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Recomputes the total from the current packages instead of using the totalSize field.
     * needBgPreDownload is 1 when at least one unfinished package has a nonzero size. jobType is
     * written only for type two jobs. On JSONException it returns the fixed marker string.
     */
    public String toJobInfoJson() {
        String result;
        try {
            JSONObject jobInfo = new JSONObject();
            JSONArray array = new JSONArray();
            boolean needPreDownload = false;
            long infoJsonTotalSize = 0;
            for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                if (pkg.getStatus() != DownloadStatus.FAILED && pkg.getStatus() != DownloadStatus.COMPLETE) {
                    if (pkg.getFileSize() != 0) {
                        needPreDownload = true;
                    }
                }
                infoJsonTotalSize += pkg.getFileSize();
                JSONObject pkgJson = pkg.toJson();
                array.put(pkgJson);
            }
            jobInfo.put("needBgPreDownload", needPreDownload ? 1 : 0);
            jobInfo.put("totalSize", infoJsonTotalSize);
            jobInfo.put("fileList", array);
            if (jobType == 2) {
                jobInfo.put("jobType", jobType);
            }
            if (BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.KOG) {
                jobInfo.put("absTotalSize", absTotalSize);
            }
            result = jobInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "init_BgPreDownloadInfo";
        }
        return result;
    }

    // 总进度
    // -1:无任务; 0-100:预下载进度
    public int getTotalProgress() {
        // Returns -1 for an empty job, which also guards the division below. Failed packages count
        // as 100. For example, packages at 40, FAILED and 70 give (40 + 100 + 70) / 3 = 70, using
        // integer division.
        if (!hasPkgs()) {
            return -1;
        }
        int count = fileTasks.size();
        int progressSum = 0;
        for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            // 下载失败的文件进度置为100
            if (pkg.getStatus().equals(DownloadStatus.FAILED)) {
                progressSum += 100;
            } else {
                progressSum += pkg.progress;
            }
        }
        int progress = progressSum / count;
        LogUtil.i("MGPA-PreDownloadJobInfo", "getTotalProgress: " + progress);
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns true when any package is neither COMPLETE nor FAILED, and false for an empty job.
     */
    public boolean hasUnfinishedPkg() {
        for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            DownloadStatus status = pkg.getStatus();
            if ((status != DownloadStatus.COMPLETE) && (status != DownloadStatus.FAILED)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean hasPkgs() {
        return fileTasks.size() > 0;
    }

    /**
     * Uses the totalSize field, unlike toJobInfoJson. Progress follows the same averaging as
     * getTotalProgress, with -1 when there are no packages, and the whole object is nested under
     * "BgPreDownload".
     */
    public String toReportJson() {
        try {
            JSONObject reportJobInfo = new JSONObject();
            JSONObject jobInfo = new JSONObject();
            jobInfo.put("totalSize", totalSize);
            int count = fileTasks.size();
            int progressSum = 0;
            JSONArray array = new JSONArray();
            for (HashMap.Entry<String, PreDownloadPkg> entry : fileTasks.entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                JSONObject pkgJson = pkg.toJson();
                array.put(pkgJson);
                // 下载失败的文件进度置为100
                if (pkg.getStatus().equals(DownloadStatus.FAILED)) {
                    progressSum += 100;
                } else {
                    progressSum += pkg.progress;
                }
            }
            // The count check avoids dividing by zero for an empty job.
            int progress = count == 0 ? -1 : (progressSum / count);
            jobInfo.put("progress", progress);
            jobInfo.put("fileList", array);
            reportJobInfo.put("BgPreDownload", jobInfo);
            return reportJobInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback JSON reports status -1 and progress 0 so the caller still receives
            // parseable text.
            return "{\"progress\":0,\"status\":-1,\"msg\":\"TGPA BgPreDownload error\"}";
        }
    }

    /**
     * Leaves allowDownload, jobType, retryIntervalTime and absTotalSize as they were. It clears
     * both maps together so the file name lookup never points at a package missing from the URL
     * map.
     */
    public void reset() {
        fileTasks.clear();
        fileNameMap.clear();
        endReason = EndReason.NONE;
        errorDetail = "";
        status = PreDownloadJobStatus.JOB_CREATE;
        totalSize = 0;
    }

    @Override
    public String toString() {
        return "PreDownloadJob{" +
                "fileTasks=" + fileTasks +
                ", endReason=" + endReason +
                ", errorDetail='" + errorDetail + '\'' +
                ", status=" + status +
                ", totalSize=" + totalSize +
                ", isAllowDownload=" + allowDownload +
                '}';
    }
}
