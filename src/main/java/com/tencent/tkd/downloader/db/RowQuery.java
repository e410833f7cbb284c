package com.tencent.tkd.downloader.db;

import android.database.Cursor;

interface RowQuery<T> {
    String getTable();

    String getSelection();

    String[] getSelectionArgs();

    String getOrderBy();

    T mapRow(Cursor cursor);
}
