package com.tencent.tkd.downloader.db;

/**
 * What a task needs of the store to keep its own changes.
 */
public interface DownloadDatabase {
    void updateColumn(int taskId, DownloadStore.ColumnType columnType, String column, Object value);
}
