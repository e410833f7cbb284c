package com.tencent.gcloud.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * When the system asks the app to trim its memory or runs low, the native core reads the low
 * memory state, if the cc platform turned that report on.
 */
public class TrimMemMgr implements ActivityStatusChangedInterface, ComponentCallbacks2 {
    private final Context mContext;
    private final APMCCStrategy mStrategy;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        mContext = context;
        mStrategy = strategy;
        mContext.registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        GPMLogger.i("onTrimMemory: " + level);
        if (mStrategy.isFeatureEnabled(APMCCStrategy.FEATURE_LOW_MEM_STATE_REPORT)) {
            GPMNativeHelper.readLowMemInfoMmap();
        }
    }

    @Override
    public void onLowMemory() {
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        mContext.unregisterComponentCallbacks(this);
    }
}
