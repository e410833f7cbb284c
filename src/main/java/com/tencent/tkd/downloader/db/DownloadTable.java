package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * 任务表。列的 index 就是它在 CREATE TABLE 中的位置，查询按 index 读列
 */
public final class DownloadTable {
    public static final String TABLE_NAME = "download_task";

    private DownloadTable() {
    }

    public enum Columns {
        TASK_ID("INTEGER UNIQUE"), URL("TEXT"), FILE_NAME("TEXT"), FOLDER_PATH("TEXT"), COOKIE("TEXT"),
        REFERER("TEXT"), PKG_NAME("TEXT"), BUSINESS_ID("TEXT"), DOWNLOAD_PRIORITY("INTEGER"), FILE_MD5("TEXT"),
        NETWORK_POLICY("INTEGER"), EXTRA("TEXT"), FILE_SIZE("INTEGER"), RETRY_URL("TEXT"), TYPE("INTEGER"),
        STATUS("INTEGER"), DOWNLOAD_SIZE("INTEGER"), PROGRESS("INTEGER"), PAUSE_REASON("INTEGER"),
        ERROR_CODE("INTEGER"), ERROR_MSG("TEXT"), CREATE_TIME("INTEGER"), DONE_TIME("INTEGER"),
        REMOTE_FILE_SIZE("INTEGER"), REMOTE_MD5("TEXT"), E_TAG("TEXT"), UNIQUE_ID("TEXT"), TEMP_FILE_NAME("TEXT"),
        DETECT_RESULT("INTEGER"), REAL_PATH("TEXT"), RUN_PATH("TEXT"), STAGE("INTEGER"), IS_POST("INTEGER"),
        POST_DATA("TEXT"), SUMMARY("TEXT"), HOST("TEXT"), EXT_MAP("TEXT");

        public final String name = name().toLowerCase(Locale.ROOT);
        public final int index = ordinal();
        final String type;

        Columns(String type) {
            this.type = type;
        }
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
        for (Columns column : Columns.values()) {
            sql.append(column.index == 0 ? "" : ", ").append(column.name).append(' ').append(column.type);
        }
        db.execSQL(sql.append(")").toString());
    }
}
