package com.tencent.gcloud.gpm.gem.base.lifecycle;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * Holds the app's Application, on which GEM's activity callbacks are registered.
 */
public final class ActivityLifecycleDetector {
    private static volatile Application sApplication = null;

    public static void install(Context context) {
        sApplication = ApplicationProvider.get(context);
    }

    /**
     * Callbacks given before install, or without an Application, are dropped.
     */
    public static void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        if (null == sApplication) {
            GPMLogger.w("[ActivityLifecycleDetector] not installed");
            return;
        }
        sApplication.registerActivityLifecycleCallbacks(callbacks);
    }
}
