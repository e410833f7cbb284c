package com.sdk.platform.common;

import android.util.Log;

/**
 * Log of the platform SDK, tag "SDKPlatform". Debug and info lines are written only while the
 * debug log is on; errors always.
 */
public class PlatformLog {
    private static final String TAG = "SDKPlatform";

    private static boolean debugLog = false;

    public static void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public static void d(String msg) {
        if (debugLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debugLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " : " + msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
