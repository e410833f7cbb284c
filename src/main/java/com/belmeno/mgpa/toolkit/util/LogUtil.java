package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

/**
 * Log helper of the mgpa parts. The untagged calls go under "MGPA"; a message is formatted only when
 * arguments are given.
 */
public class LogUtil {
    private static final String TAG = "MGPA";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static boolean isDebugLogOpen() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
