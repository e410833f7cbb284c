package com.tencent.tkd.downloader.core;

import android.content.Context;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.db.DownloadDatabase;

public interface TaskFactory {
    DownloadTask.DownloadTaskBuilder newTaskBuilder(DownloadDatabase database, int id, String key);

    DownloadTask createTask(Context context, DownloadDatabase database, int id, DownloadInfo downloadInfo);

    DownloadTaskInfo toTaskInfo(DownloadTask task);
}
