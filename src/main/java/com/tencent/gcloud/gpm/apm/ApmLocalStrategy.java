package com.tencent.gcloud.gpm.apm;

/**
 * The device-side switch of APM, over the cc platform's. Nothing on the device turns it off.
 */
public class ApmLocalStrategy {
    private static final ApmLocalStrategy sInstance = new ApmLocalStrategy();

    public static ApmLocalStrategy getInstance() {
        return sInstance;
    }

    public boolean IsPerfSightEnable() {
        return true;
    }
}
