package com.belmeno.mgpa.bgdownload.error;

import android.app.Application;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Errors caught in the pre-download service; the crash channel is not part of this bundle, so they go to
 * the log.
 */
public class ErrorReporter {
    public static void init(Application application, boolean debug) {
        LogUtil.d("MGPA-ErrorReporter", "init " + application + ", debug " + debug);
    }

    public static void report(Throwable t) {
        LogUtil.error("[ErrorReporter] caught", t);
    }
}
