package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

/**
 * Prints to the Android log, with the stack trace of tr appended.
 */
public final class AndroidLogNode implements ILogNode {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, null == tr ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
