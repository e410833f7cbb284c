/*
 * Formats and writes Android log lines under one tag. Each line is prefixed with the level, a
 * shared game ID, the thread id, a sequence ID and the caller's file, line and method. Each level
 * has one form that takes the caller's sequence ID and one that generates a new one. Both forms
 * pass through format, which reads the stack to find the caller.
 */
package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

import java.util.Locale;

public class MSDKPIXLogger {

    private static final String TAG = "MSDKPIX";


    public static void d(String content) {
        Log.d(TAG, format("D", getGameID(), genSeqID(), content));
    }

    public static void d(String seqID, String content) {
        Log.d(TAG, format("D", getGameID(), seqID, content));
    }

    public static void i(String content) {
        Log.i(TAG, format("I", getGameID(), genSeqID(), content));
    }

    public static void i(String seqID, String content) {
        Log.i(TAG, format("I", getGameID(), seqID, content));
    }

    public static void e(String content) {
        Log.e(TAG, format("E", getGameID(), genSeqID(), content));
    }


    public static void e(String seqID, String content) {
        Log.e(TAG, format("E", getGameID(), seqID, content));
    }


    public static void w(String content) {
        Log.w(TAG, format("W", getGameID(), genSeqID(), content));
    }


    public static void w(String seqID, String content) {
        Log.w(TAG, format("W", getGameID(), seqID, content));
    }

    /**
     * Output looks like [D][MSDK][12][4321][abc](Foo.java:42) onClick : hello. The fixed depth
     * finds the caller only when format is reached directly from a public level method; an extra
     * wrapper frame in between shifts the reported location.
     */
    private static String format(String level, int gameID, String seqID, String content) {
        int line;
        String filename;
        String function;
        long tid = android.os.Process.myTid();//当前线程id
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements.length >= TRACE_STACK_DEPTH) {
            StackTraceElement element = elements[TRACE_STACK_DEPTH - 1];
            filename = element.getFileName();
            line = element.getLineNumber();
            function = element.getMethodName();
        } else {
            filename = "Unknown.java";
            line = -1;
            function = "UnknownFunction";
        }

        // A null or empty ID passed to a two-argument method is replaced with a generated one, so
        // every line carries a sequence ID.
        if (seqID == null || seqID.length() <= 0) {
            seqID = genSeqID();
        }
        return String.format(Locale.getDefault(),
                "[%s][MSDK][%d][%d][%s](%s:%d) %s : %s",
                level,
                gameID,
                tid,
                seqID,
                filename,
                line,
                function,
                content
        );
    }

    /**
     * Synchronized so concurrent callers never share a counter value. With game ID 12, a clock of
     * 1000 seconds and a prior count of 2, this gives
     * 12-00000000-0000-0000-0000-000000000000-1000-3.
     */
    private static synchronized String genSeqID() {
        return String.format(Locale.getDefault(),
                "%d-00000000-0000-0000-0000-000000000000-%d-%d",
                getGameID(),
                System.currentTimeMillis() / 1000,
                ++seqNum
        );
    }

    private static int gameID = 0;

    private static int seqNum = 0;

    private static final String TYPE_DEBUG = "D";

    private static final String TYPE_INFO = "I";

    private static final String TYPE_ERROR = "E";

    private static final String TYPE_WARNING = "W";

    private static final int TRACE_STACK_DEPTH = 5;

    private static int getGameID() {
        return gameID;
    }

    public static void setGameID(int id) {
        gameID = id;
    }
}
