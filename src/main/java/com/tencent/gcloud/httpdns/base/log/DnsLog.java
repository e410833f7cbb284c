package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import com.tencent.gcloud.httpdns.LogNodeRegistry;

import java.util.Locale;

/**
 * Level filter in front of LogNodeRegistry. Messages below the level are dropped; the level is INFO
 * until init turns logging on. The message is formatted only when arguments are given, and goes to
 * every node as it is, with no prefix added.
 */
public final class DnsLog {
    private static final String TAG = "GCloudDns";
    private static volatile int sLogLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void addLogNode(ILogNode iLogNode) {
        LogNodeRegistry.addLogNode(iLogNode);
    }

    public static int getLogNodeListSize() {
        return LogNodeRegistry.getLogNodeCount();
    }

    public static void d(String format, Object... args) {
        println(Log.DEBUG, null, format, args);
    }

    public static void i(String format, Object... args) {
        println(Log.INFO, null, format, args);
    }

    public static void w(String format, Object... args) {
        println(Log.WARN, null, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        println(Log.WARN, tr, format, args);
    }

    public static void e(String msg) {
        println(Log.ERROR, null, msg);
    }

    private static void println(int level, Throwable tr, String format, Object... args) {
        if (level < sLogLevel) {
            return;
        }
        String msg = (null == args || 0 == args.length) ? format : String.format(Locale.US, format, args);
        LogNodeRegistry.println(level, TAG, msg, tr);
    }
}
