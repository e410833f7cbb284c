/*
 * Static logging facade: most methods drop a null message and forward the text to
 * GPMNativeHelper.nativeLogger with a numeric level, while logcat output is mostly limited to
 * debug calls made after verbose mode is on. A separate path, dispatch, formats coded messages and
 * hands them to one registered observer, but only once debug mode is enabled. The enable methods
 * only ever set their flags to true.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;

public class GPMLogger {

    public static final String LOG_TAG = "GPMSDK";

    public static final int VERBOSE = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int VITAL = 5;

    private static IMessageObserver sLogObserver;

    /**
     * Gates the logcat copy in both d overloads; only enableVerboseMode sets it, and nothing in
     * this class clears it.
     */
    private static boolean sVerboseMode = false;
    /**
     * Gates dispatch; it is public, so besides enableDebugMode it can be set directly.
     */
    public static boolean sEnableDebugLog = false;

    /**
     * Despite the single-letter name, the message goes to the native logger at level VITAL (5),
     * not VERBOSE.
     */
    public static void v(String msg){
        if (msg == null) {
            return ;
        }

        GPMNativeHelper.nativeLogger(VITAL, msg);
    }

    /**
     * Logcat only, and only in verbose mode; this overload never reaches the native logger.
     */
    public static void d(String msg) {
        if (msg == null){
            return ;
        }

        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(Exception e, String msg) {
        if (msg == null){
            return ;
        }

        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }

        // Sent to the native logger at VERBOSE whatever the mode; the exception text follows a
        // newline and a space, and a null getMessage shows as "null".
        GPMNativeHelper.nativeLogger(VERBOSE, msg + "\n " + e.getMessage());
    }

    public static void i(String msg) {
        if (msg == null){
            return ;
        }

        GPMNativeHelper.nativeLogger(INFO, msg);
    }

    public static void i(Exception e, String msg) {
        if (msg == null){
            return ;
        }

        GPMNativeHelper.nativeLogger(INFO, msg + "\n " + e.getMessage());
    }

    public static void w(String msg) {
        if (msg == null){
            return ;
        }

        GPMNativeHelper.nativeLogger(WARN, msg);
    }

    public static void w(Exception e, String msg) {
        if (msg == null){
            return ;
        }

        // Unlike the other overloads, this one also writes to logcat unconditionally.
        Log.w(LOG_TAG, msg);

        GPMNativeHelper.nativeLogger(WARN, msg + "\n " + e.getMessage());
    }

    public static void e(String msg) {
        if (msg == null){
            return ;
        }

        GPMNativeHelper.nativeLogger(ERROR,msg);
    }

	public static void e(Exception e, String msg) {
        if (msg == null){
            return ;
        }

		GPMNativeHelper.nativeLogger(ERROR,msg + "\n " + e.getMessage());
	}

    public static void enableVerboseMode() {
        sVerboseMode = true;
    }

    public static void enableDebugMode() {
        sEnableDebugLog = true;
    }

    public static boolean isDebugMode() {
        return sEnableDebugLog;
    }

    public static void setLogObserver(IMessageObserver messageObserver) {

        // The first non-null observer wins: later calls are ignored, so it cannot be replaced or
        // cleared here.
        if (sLogObserver == null) {
            sLogObserver = messageObserver;
        }
    }

    public static void dispatch(int code, String msg) {
        if (msg == null) {
            return;
        }

        if (sEnableDebugLog) {
            // Example: code 7 and msg "timeout" give "[GPM]7__timeout".
            doObserver(Log.ERROR, String.format("[GPM]%d__%s", code, msg), null);
        }
    }

    private static void doObserver(int logLevel, String message, Throwable t) {
        if (t != null) {
            // Never taken from dispatch, which passes null for t.
            message += "\n" + Log.getStackTraceString(t);
        }

        if (sLogObserver != null) {
            sLogObserver.onMessage(message);
        }
    }
}
