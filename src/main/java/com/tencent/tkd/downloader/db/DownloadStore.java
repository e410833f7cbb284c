package com.tencent.tkd.downloader.db;

import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.range.Range;

import java.util.List;

/**
 * 任务与分片的持久化
 */
public interface DownloadStore extends DownloadDatabase {
    enum ColumnType {
        INT, LONG, STRING
    }

    DownloadTask createTask(DownloadInfo info);

    DownloadTask findByUrl(String url);

    List<DownloadTask> getUnfinishedTasks();

    List<Range> createSlices(int taskId, long fileLength, boolean singleThread);

    void deleteSlices(int taskId);

    void updateSlice(int taskId, Range range);

    void replaceSlices(int taskId, List<Range> ranges);

    List<DownloadTask> getAllTasks();

    List<Range> getSlices(int taskId);

    void deleteTask(int taskId);

    void resetTaskRecord(int taskId);
}
