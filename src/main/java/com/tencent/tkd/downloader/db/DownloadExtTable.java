package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 任务扩展表：建库时创建，目前没有读写
 */
final class DownloadExtTable {
    static final String TABLE_NAME = "download_ext";

    private DownloadExtTable() {
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (task_id INTEGER, ext_key TEXT, ext_value TEXT)");
    }
}
