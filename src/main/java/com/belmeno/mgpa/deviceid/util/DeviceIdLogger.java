package com.belmeno.mgpa.deviceid.util;

import android.util.Log;

/**
 * Log of the device id getters. A message is formatted only when arguments are given.
 */
public class DeviceIdLogger {
    private static final String TAG = "MTGPA_IDGetter";

    public static void debug(String msg, Object... args) {
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
