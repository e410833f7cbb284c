package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

/**
 * SDK日志记录类
 */

public class MSDKLog {

    /**
     * the tag of log.
     */
    private static final String TAG = "MSDKPIX";

    /**
     * Define debug level.
     */
    public static final int INFO_LEVEL = 2;
    /**
     * Levels rise with severity, from DEBUG 1 to NONE 5, and are passed unchanged to the native
     * logger.
     */
    public static final int DEBUG_LEVEL = 1;
    public static final int WARN_LEVEL = 3;
    public static final int ERROR_LEVEL = 4;
    public static final int NONE_LEVEL = 5;


    static int level = ERROR_LEVEL;

    /**
     * 是否调试模式，默认false。
     */
    static Boolean isDebug = false;

    /**
     * 是否关闭日志输出，默认false。
     */
    static Boolean isCloseLog = false;

    /**
     * Set is debug in native code
     * @param isDebug
     */
    private static native void nativeSetIsDebug(boolean isDebug);

    /**
     * set log close in native code.
     * @param isCloseLog true - close log
     */
    private static native void nativeSetIsCloseLog(boolean isCloseLog);

    private static native void nativeUseXLog(boolean bUseXlog);

    /**
     * use setGameID in native code
     * @param nGameId
     */
    private static native void nativeSetGameID(int nGameId);

    /**
     * 是否显示调试信息。
     *
     * @param debug Set is debug.
     */
    public static void setIsDebug(boolean debug) {
        // The Java flag is always stored. The native side is updated only if it is ready at this
        // moment, and this class does not push the value again later.
        MSDKLog.isDebug = debug;
        if (NDKHelper.isCppReady()) {
            nativeSetIsDebug(isDebug);
        }
    }

    /**
     * 是否关闭日志输出。
     *
     * @param isCloseLog Set is close log.
     */
    public static void setIsCloseLog(boolean isCloseLog) {
        MSDKLog.isCloseLog = isCloseLog;
        if (NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(isCloseLog);
        }
    }

    /**
     * use XLog output in C++.
     * @param bUseXlog
     */
    public static void setIsUseXLog(boolean bUseXlog) {
        if (NDKHelper.isCppReady()) {
            nativeUseXLog(bUseXlog);
        }
    }

    /**
     * log debug information.
     * @param tag the tag string
     * @param msg the message string.
     */
    public static void d(String tag, String msg) {
        // Debug and info output need debug mode on and logging not closed; warn and error only
        // need logging not closed.
        if (getIsCloseLog() || !getIsDebug()){
            return;
        }

        // Until the native library is ready, output goes to the Java logger instead.
        if (NDKHelper.isCppReady()) {
            nativeXLog(DEBUG_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.d(tag, msg);
        }
    }

    /***
     * log error information.
     * @param tag log tag
     * @param msg log msg
     */
    public static void e(String tag, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(ERROR_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.e(tag, msg);
        }
    }

    /**
     * log info information.
     * @param tag the tag string
     * @param msg the message string.
     */
    public static void i(String tag, String msg) {
        if (getIsCloseLog() || !getIsDebug()){
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(INFO_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.i(tag, msg);
        }
    }

    /**
     * log warn information.
     * @param tag the tag String
     * @param msg the message String
     */
    public static void w(String tag, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(WARN_LEVEL, tag, msg);
        } else {
            MSDKPIXLogger.w(tag, msg);
        }
    }

    /**
     * 设置游戏ID。
     * @param nGameId
     */
    public static void setGameID(int nGameId) {
        if (NDKHelper.isCppReady()) {
            nativeSetGameID(nGameId);
        }
    }

    private static native void nativeXLog(int logLevel, String tag, String file, int lineno, String function, String msg);

    /**
     * Fills in the caller's file, line and method for the native logger. A null or empty tag or
     * msg becomes "".
     */
    private static void nativeXLog(int logLevel, String tag, String msg) {
        // Any exception is dropped, so a logging call never throws into its caller.
        try {
            String logTag = (tag != null && !tag.isEmpty()) ? tag : "";
            String logMsg = (msg != null && !msg.isEmpty()) ? msg : "";
            String fileName = "Unknown.java";
            int lineNumber = -1;
            String methodName = "UnknownFunction";
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // On Android, frames 0 and 1 are the stack walk itself, 2 is this method and 3 is d,
            // e, i or w, so frame 4 is the code that logged. Calling this from any other depth
            // reports the wrong location. With fewer than 5 frames the Unknown defaults are kept.
            if (stackTrace != null && stackTrace.length >= 5) {
                StackTraceElement targetElement = stackTrace[4];
                String stackFileName = targetElement.getFileName();
                if (stackFileName != null) {
                    fileName = stackFileName;
                }
                lineNumber = targetElement.getLineNumber();
                String stackMethod = targetElement.getMethodName();
                if (stackMethod != null) {
                    methodName = stackMethod;
                }
            }
            nativeXLog(logLevel, logTag, fileName, lineNumber, methodName, logMsg);
        } catch (Exception e) {
            // 忽略日志输出本身的异常
        }
    }

    public static boolean getIsCloseLog() {
        return isCloseLog;
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    /**
     * 逻辑日志输出
     *
     * @param logLevel {@link long} 日志等级
     * @param tag      {@link String}
     * @param file     {@link String}
     * @param lineno   {@link double}
     * @param function {@link String}
     * @param msg      {@link String}
     */
    public static void logging(long logLevel, String tag, String file, double lineno, String function, String msg) {
        if (getIsCloseLog()) {
            return;
        }
        if (tag == null || tag.isEmpty()) {
            tag = "";
        }
        if (file == null || file.isEmpty()) {
            file = "";
        }
        if (function == null || function.isEmpty()) {
            function = "";
        }
        if (msg == null || msg.isEmpty()) {
            msg = "";
        }
        nativeXLog((int)logLevel, tag, file, (int)lineno, function, msg);
    }
}
