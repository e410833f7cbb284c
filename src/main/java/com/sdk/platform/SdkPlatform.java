/*
 * Holds one process-wide LifecycleImpl and hands out its lifecycle, API and parameter views
 * through static accessors. initLifecycle must succeed first, because every accessor goes through
 * lifecycleImpl, which throws UnsupportedOperationException while the field is null.
 */
package com.sdk.platform;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.sdk.platform.api.ApiInterface;
import com.sdk.platform.api.LifecycleInterface;
import com.sdk.platform.api.ParamInterface;
import com.sdk.platform.core.impl.LifecycleImpl;

/**
 * @noinspection unused
 */
public class SdkPlatform {

    private static LifecycleImpl lifecycle;

    /**
     * Returns true only on the call that creates the instance. Later calls return false and keep
     * the existing instance, and so does a constructor exception, which is logged.
     */
    public static boolean initLifecycle(Context context, Application application) {
        try {
            if (null == lifecycle) {
                lifecycle = new LifecycleImpl(context, application);
                return true;
            }
        } catch (Exception e) {
            Log.e("SDKPlatform", "Failed to initialize the Platform SDK", e);
        }
        return false;
    }

    private static LifecycleImpl lifecycleImpl() {
        if (null == lifecycle) {
            throw new UnsupportedOperationException("Please check Application or PlatformProvider in AndroidManifest.xml!!!");
        }
        return lifecycle;
    }

    public static LifecycleInterface lifecycle() {
        return lifecycleImpl();
    }

    public static ApiInterface api() {
        return lifecycleImpl().getApiInterface();
    }

    public static ParamInterface param() {
        return lifecycleImpl().getConfigInterface();
    }
}
