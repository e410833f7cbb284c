package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.util.Locale;

/**
 * Log of the vendor bridges, through the host's log tool once one is set. A message is formatted
 * only when arguments are given.
 */
public class LogUtil {
    private static final String TAG = "MGPA-Vendor";
    private static volatile IVendorBridge.LogTool logTool;

    public static void setLogTool(IVendorBridge.LogTool tool) {
        logTool = tool;
    }

    public static void debug(String msg, Object... args) {
        IVendorBridge.LogTool tool = logTool;
        if (tool == null) {
            Log.d(TAG, format(msg, args));
        } else if (tool.isDebugMode()) {
            tool.debug(format(msg, args));
        }
    }

    public static void print(String msg, Object... args) {
        IVendorBridge.LogTool tool = logTool;
        if (tool == null) {
            Log.i(TAG, format(msg, args));
        } else {
            tool.print(format(msg, args));
        }
    }

    public static void error(String msg) {
        IVendorBridge.LogTool tool = logTool;
        if (tool == null) {
            Log.e(TAG, msg);
        } else {
            tool.error(msg);
        }
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(Locale.ENGLISH, msg, args);
    }
}
