// Stand-in for the GCloud core's logger: priorities 0 to 5 (debug, info, warn, -, error, fatal) go to the Android log.
package com.tencent.gcloud.httpdns.log;

import android.util.Log;

public class GCloudLog {
    private static final int[] ANDROID_PRIORITIES = {Log.DEBUG, Log.INFO, Log.WARN, Log.WARN, Log.ERROR, Log.ASSERT};

    public static void println(int priority, String tag, String msg) {
        Log.println(ANDROID_PRIORITIES[priority], tag, msg);
    }
}
