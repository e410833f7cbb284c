/*
 * Progress listener that only logs each report, with sizes formatted by FileKit; its response and
 * failure callbacks do nothing. It implements the raw OnProgressListener type, so onResponse takes
 * Object.
 */
package com.sdk.platform.okhttp.listener.impl;

import com.sdk.platform.common.FileKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.okhttp.listener.OnProgressListener;

public class ProgressLoggerPrint implements OnProgressListener {

    private final String text;

    public ProgressLoggerPrint() {
        // With no prefix, the log line starts directly with the size label.
        this.text = "";
    }

    public ProgressLoggerPrint(String text) {
        this.text = text;
    }

    @Override
    public void onProgress(int progress, long speed, long size) {
        PlatformLog.i(text +
                "总大小:" + FileKit.byteCountToDisplaySize(size) +
                "\t当前速度:" + FileKit.byteCountToDisplaySize(speed) +
                "\t进度:" + progress + "%");
    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onFailure(boolean isRequestFailure, int code, String error) {

    }
}
