package com.tencent.gcloud.gpm.apm;

/**
 * The device-side switch of APM, over the cc platform's: on unless it was turned off.
 */
public class ApmLocalStrategy {
    private static final ApmLocalStrategy sInstance = new ApmLocalStrategy();

    private volatile boolean mPerfSightEnable = true;

    public static ApmLocalStrategy getInstance() {
        return sInstance;
    }

    public boolean IsPerfSightEnable() {
        return mPerfSightEnable;
    }
}
