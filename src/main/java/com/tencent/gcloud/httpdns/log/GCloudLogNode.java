/*
 * Adapts ILogNode calls to GCloudLog.println. A null tag or message becomes an empty string, a
 * throwable's stack trace is appended, and messages longer than MAX_LOG_LENGTH are split into
 * several println calls at newlines and at 4000-character boundaries.
 */
package com.tencent.gcloud.httpdns.log;

import android.util.Log;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

/**
 *
 * 日志打印，超长日志按行及{@link #MAX_LOG_LENGTH}分段输出
 */

public final class GCloudLogNode implements ILogNode {


    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Maps Log levels to the priority values passed to GCloudLog. VERBOSE and DEBUG share one
     * value, and unknown levels get the same value as ASSERT.
     */
    private int getPriority(int level) {
        switch (level) {

            case Log.VERBOSE:
            case Log.DEBUG:
                return (0);
            case Log.INFO:
                return (1);
            case Log.WARN:
                return (2);
            case Log.ERROR:
                return (4);
            case Log.ASSERT:
                return (5);
            default:
                return 5;
        }

    }

    private String getTag(String tag) {
        if (tag == null) {
            tag = "";
        }
        return (tag);
    }

    private void log(final int level, final String tag, final String msg, final Throwable tr) {
        // Something extra to be on safe side
        String tagSafe = getTag(tag);
        final int priority = getPriority(level);
        String msgSafe = (null == msg) ? "" : msg;

        if (null != tr) {
            msgSafe = msgSafe + '\n' + Log.getStackTraceString(tr);
        }

        if (MAX_LOG_LENGTH >= msgSafe.length()) {
            GCloudLog.println(priority, tagSafe, msgSafe);
            return;
        }

        final int length = msgSafe.length();

        // Each pass of the outer loop handles one line: it prints that line in chunks of at most
        // 4000 characters, then ++offset steps past the newline, which is never printed. An empty
        // line prints as an empty string. Example: 9000 characters with no newline print as ranges
        // 0–4000, 4000–8000 and 8000–9000.
        for (int offset = 0; offset < length; ) {
            int newLine = msgSafe.indexOf('\n', offset);

            if (-1 == newLine) {
                newLine = length;
            }

            do {
                final int end = Math.min(newLine, offset + MAX_LOG_LENGTH);
                final String part = msgSafe.substring(offset, end);
                GCloudLog.println(priority, tagSafe, part);
                offset = end;
            } while (offset < newLine);

            ++offset;
        }


    }


    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg, tr);
    }
}
