package com.pelronix.embedded;

import android.util.Log;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 类描述：Java层Log打印对外接口
 */
public class PxLog {
    /**
     * Listeners are called in insertion order. Nothing prevents duplicates, so a listener added
     * twice receives every message twice. A listener added or removed from inside LogOutPut takes
     * effect from the next message, because CallLogListener iterates over a copy of the list.
     */
    private static ArrayList<IPxLogListener> gArrayLogListener = new ArrayList<>();
    private static String gStrLogTag = "[PelroNix Embedded Java]";
    private static boolean gBeOpenJavaLog = true;
    //bit标记枚举EPxLogGroupType里开启的log
    private static int gIntSwitchGroup = -1;
    //bit标记枚举EPxLogLevelType里开启的log级别
    private static int gIntSwitchType = -1;

    /**
     * Add a Log listener
     *
     * @param listener Listener
     * @return Listener
     */
    public static IPxLogListener AddLogListener(IPxLogListener listener) {
        // The argument is returned as is, so the caller can keep it for RemoveLogListener.
        synchronized (gArrayLogListener) {
            gArrayLogListener.add(listener);
        }
        return listener;
    }

    /**
     * Output to modules
     *
     * @param iGroup  Module
     * @param iLevel  Level
     * @param message Message
     */
    private static void CallLogListener(EPxLogGroupType iGroup, EPxLogLevelType iLevel, String message) {
        ArrayList<IPxLogListener> listeners;
        synchronized (gArrayLogListener) {
            listeners = new ArrayList<>(gArrayLogListener);
        }
        for (IPxLogListener listener : listeners) {
            listener.LogOutPut(iGroup, iLevel, message);
        }
    }

    /**
     * Debug level printing
     *
     * @param message Message
     */
    public static void Debug(String message) {
        // Debug, Error, Log and Warn all use the Java group, so clearing that group's bit silences
        // all four.
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelDebug, message);
    }

    /**
     * Default Log output to Logcat
     *
     * @param iGroup  Module
     * @param iLevel  Level
     * @param message Message
     */
    private static void DefaultOutPutLog(EPxLogGroupType iGroup, EPxLogLevelType iLevel, final String message) {
        // The line is built before any thread hop, so the posted task only captures the finished
        // string.
        final String out = "[" + iGroup.toString() + "][" + iLevel.toString() + "] " + message;

        // Off the main thread, the Logcat write is posted through CallInMainThread. It therefore
        // runs later and can land after lines logged afterwards on the main thread.
        if (PxEmbedNative.IsInMainThread()) {
            switch (iLevel) {
                case EPxLogLevelDebug:
                    Log.d(gStrLogTag, out);
                    break;
                case EPxLogLevelWarn:
                    Log.w(gStrLogTag, out);
                    break;
                case EPxLogLevelError:
                    Log.e(gStrLogTag, out);
                    break;
                // EPxLogLevelLog and any other level not listed go to Log.i.
                default: {
                    Log.i(gStrLogTag, out);
                }
                break;
            }
        } else {
            PxEmbedNative.CallInMainThread(new PxEmbedNative.PxMainCall() {
                @Override
                public void CallInMainUI() throws IOException {
                    switch (iLevel) {
                        case EPxLogLevelDebug:
                            Log.d(gStrLogTag, out);
                            break;
                        case EPxLogLevelWarn:
                            Log.w(gStrLogTag, out);
                            break;
                        case EPxLogLevelError:
                            Log.e(gStrLogTag, out);
                            break;
                        default:
                            Log.i(gStrLogTag, out);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Switch the output of the Java Log, for release mode, please pass false
     *
     * @param beOpen is open
     */
    public static void EnableJavaLog(boolean beOpen) {
        gBeOpenJavaLog = beOpen;
    }

    /**
     * Switch the output of the JNI Log
     *
     * @param beOpen is open
     */
    public static void EnableJniLog(boolean beOpen) {
        PxEmbedNative.EnableJniLog(beOpen);
    }

    /**
     * Switch output from JNI Log to Java Log
     *
     * @param beOpen is open
     */
    public static void EnableJniLogToJava(boolean beOpen) {
        PxEmbedNative.EnableJniLogToJava(beOpen);
    }

    /**
     * Error level printing
     *
     * @param message Message
     */
    public static void Error(String message) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelError, message);
    }

    /**
     * Log level printing
     *
     * @param message Message
     */
    public static void Log(String message) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelLog, message);
    }

    /**
     * Core log output function
     *
     * @param iGroup  Module
     * @param iLevel  Level
     * @param message Message
     * @return true if the message was output
     */
    public static boolean OutPutLog( EPxLogGroupType iGroup, EPxLogLevelType iLevel, String message) {
        // The global switch is checked before the masks, so false drops every message whatever the
        // group and level bits are.
        if (!gBeOpenJavaLog) {
            return false;
        }
        //没有打开此组，则不打印日志
        if ((gIntSwitchGroup & (1 << iGroup.ordinal())) <= 0) {
            return false;
        }
        //没有打开此级别，则不打印日志
        if ((gIntSwitchType & (1 << iLevel.ordinal())) <= 0) {
            return false;
        }
        // Once any listener is registered, Logcat output stops: listeners replace the default
        // output rather than adding to it.
        if (gArrayLogListener.size() > 0) {
            CallLogListener(iGroup, iLevel, message);
        } else {
            DefaultOutPutLog(iGroup, iLevel, message);
        }
        return true;
    }

    /**
     * Remove the Log listener
     *
     * @param listener Listener
     */
    public static void RemoveLogListener(IPxLogListener listener) {
        synchronized (gArrayLogListener) {
            gArrayLogListener.remove(listener);
        }
    }

    /**
     * Switch the modules of output JNI logs
     *
     * @param iPxLogType Module
     * @param beOpen     is open
     */
    public static void SwitchJniLogGroup(EPxLogGroupType iPxLogType, boolean beOpen) {
        // The native switch is set first, then the Java mask, so one call controls filtering on
        // both sides.
        PxEmbedNative.SwitchJniLogGroup(iPxLogType, beOpen);

        if (beOpen) {
            gIntSwitchGroup |= (1 << iPxLogType.ordinal());
        } else {
            // Only this group's bit is cleared. For ordinal 2, the mask becomes mask & ~4 and
            // other groups are untouched.
            gIntSwitchGroup &= ~(1 << iPxLogType.ordinal());
        }
    }

    /**
     * Open the Log level of the JNI log
     *
     * @param iPxLogLevel Level
     * @param beOpen      是否打开
     */
    public static void SwitchJniLogType(EPxLogLevelType iPxLogLevel, boolean beOpen) {
        PxEmbedNative.SwitchJniLogType(iPxLogLevel, beOpen);

        if (beOpen) {
            gIntSwitchType |= (1 << iPxLogLevel.ordinal());
        } else {
            gIntSwitchType &= ~(1 << iPxLogLevel.ordinal());
        }
    }

    /**
     * Warn level printing
     *
     * @param message Message
     */
    public static void Warn(String message) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelWarn, message);
    }
}
