package com.syrotro.gcloud.msdk.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once on the main thread; from any other thread it is posted to the main looper.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
