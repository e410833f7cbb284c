package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import java.io.File;

/**
 * Log helper of the tool. Messages below the level (android.util.Log levels, INFO at start) are
 * dropped; setLevel(2) lets all through.
 */
public class LogUtil {
    private static final String TAG = "TGPATask";
    private static int level = Log.INFO;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * True when the debug switch file exists.
     */
    public static boolean checkDebugLogFile(String path) {
        return path != null && new File(path).exists();
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String format, Object... args) {
        d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
