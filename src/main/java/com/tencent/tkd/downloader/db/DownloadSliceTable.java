package com.tencent.tkd.downloader.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

/**
 * 分片表：RANGE_LEFT 是下一个要取的字节，RANGE_RIGHT 是分片的最后一个字节（含）
 */
public final class DownloadSliceTable {
    public static final String TABLE_NAME = "download_slice";

    private DownloadSliceTable() {
    }

    public enum Columns {
        TASK_ID, SLICE_INDEX, RANGE_LEFT, RANGE_RIGHT;

        public final String name = name().toLowerCase(Locale.ROOT);
        public final int index = ordinal();
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + Columns.TASK_ID.name + " INTEGER, "
                + Columns.SLICE_INDEX.name + " INTEGER, " + Columns.RANGE_LEFT.name + " INTEGER, "
                + Columns.RANGE_RIGHT.name + " INTEGER)");
    }
}
