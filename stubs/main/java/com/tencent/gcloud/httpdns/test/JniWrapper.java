// Stand-in for the GCloud core's JNI callback class: it hands engine messages to the Android log (tag "GCloudEngine").
package com.tencent.gcloud.httpdns.test;

import android.util.Log;

public class JniWrapper {

    public static void OnTestLog(String text) {
        Log.i("GCloudEngine", "OnTestLog: " + text);
    }
}
