/*
 * Turns a caller's DownloadInfo into a DownloadTask built through a
 * DownloadTask.DownloadTaskBuilder, and turns a DownloadTask back into a DownloadTaskInfo snapshot
 * for callers. createTask gets its builder from newTaskBuilder. It fills in a default folder and a
 * temp file name, and it derives a unique task key before copying the remaining fields across.
 */
package com.tencent.tkd.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.db.DownloadDatabase;
import com.tencent.tkd.downloader.utils.StringUtils;

import java.io.File;
import java.util.UUID;

final class DefaultTaskFactory implements TaskFactory {

    @Override
    public DownloadTask.DownloadTaskBuilder newTaskBuilder(DownloadDatabase database, int id, String key) {
        return new DownloadTask.DownloadTaskBuilder(database, id, key);
    }

    @Override
    public DownloadTask createTask(Context context, DownloadDatabase database, int id, DownloadInfo downloadInfo) {
        // A missing info or an empty URL yields null rather than a task, so callers must handle a
        // null result.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.url)) {
            return null;
        }

        DownloadTask.DownloadTaskBuilder builder = newTaskBuilder(database, id, downloadInfo.url);

        String fileName = downloadInfo.fileName;
        // Only a non-empty name is sanitized. An empty or null name stays as it is, and the temp
        // file name below then becomes random.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = StringUtils.sanitizeFileName(fileName);
        }

        String folderPath = downloadInfo.folderPath;
        // With no folder given, files go to a tkd_download folder under the app's internal files
        // directory.
        if (TextUtils.isEmpty(folderPath)) {
            File defFolder = new File(context.getFilesDir(), "tkd_download");
            folderPath = defFolder.getAbsolutePath();
        }

        String url = downloadInfo.url;
        StringBuilder taskKeyBuilder = new StringBuilder();
        // The URL is already known to be non-empty from the check at the top, so the URL key
        // prefix is always added here.
        if (!TextUtils.isEmpty(url)) {
            taskKeyBuilder
                    .append(StringUtils.getUrlKey(url))
                    .append("_");
        }
        // The random UUID plus the numeric id keeps keys unique even for two tasks with the same
        // URL. For example, URL key K, UUID U and id 7 give "K_U_7".
        taskKeyBuilder
                .append(UUID.randomUUID().toString())
                .append("_")
                .append(id);
        String taskId = taskKeyBuilder.toString();

        // The leading dot and the .tkddtmp suffix mark the in-progress file. A name "a.apk" gives
        // ".a.apk.tkddtmp", and no name gives a dot plus a fresh UUID plus the suffix.
        String tempFileName = "." + (TextUtils.isEmpty(fileName) ? UUID.randomUUID().toString() : fileName) + ".tkddtmp";

        builder.fileName = fileName;
        builder.key = taskId;
        builder.url = downloadInfo.url;
        builder.tempFileName = tempFileName;
        builder.folderPath = folderPath;
        builder.businessId = downloadInfo.businessId;
        builder.priority = downloadInfo.priority;
        builder.businessId = downloadInfo.businessId;
        builder.extra = downloadInfo.extra;
        builder.fileSize = downloadInfo.fileSize;
        // A new task always starts with status NONE, whatever the info holds.
        builder.downloadStatus = DownloadStatus.NONE;
        builder.extraMap = downloadInfo.extMap;
        // Only two policies come out of this mapping: ALL_NETWORK when mobile download is allowed,
        // otherwise WIFI. ONLY_WIFI is never produced here.
        builder.networkPolicy = downloadInfo.isMobileCanDownload ? NetworkPolicy.ALL_NETWORK : NetworkPolicy.WIFI;
        builder.downloadType = downloadInfo.downloadType;
        return builder.build();
    }

    @Override
    public DownloadTaskInfo toTaskInfo(DownloadTask task) {
        // A null task gives null.
        if (task != null) {
            DownloadTaskInfo.Builder builder = new DownloadTaskInfo.Builder();
            // Copies the task's current state, including live speed, progress and downloaded size,
            // at the moment of the call. mobileCanDownload is true only for ALL_NETWORK, so both
            // WIFI and ONLY_WIFI report false.
            builder.taskId(task.getTaskId()).url(task.getUrl())
                    .fileName(task.getFileName())
                    .folderPath(task.getFolderPath())
                    .businessId(task.getBusinessId())
                    .priority(task.getPriority())
                    .extra(task.getExtra())
                    .speed(task.getSpeed())
                    .progress(task.getProgress())
                    .fileSize(task.getRemoteFileSize())
                    .downloadType(task.getDownloadType())
                    .downloadedSize(task.getDownloadedSize())
                    .pauseReason(task.getPauseReason())
                    .extMap(task.getExtraMap())
                    .downloadStatus(task.getDownloadStatus())
                    .mobileCanDownload(task.getNetworkPolicy() == NetworkPolicy.ALL_NETWORK)
                    .errorDetail(task.getErrorDetail());

            return builder.build();
        }

        return null;
    }

}
