package com.syrotro.gcloud.msdk.pelronix.core;

import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

/**
 * Loads the MSDK native core, which serves the natives of MSDKTools, MSDKLog, MSDKPxVM and
 * MSDKReport.
 */
public class NDKHelper {
    private static boolean cppReady = false;

    static {
        try {
            System.loadLibrary("MSDKCore");
            cppReady = true;
        } catch (Throwable e) {
            MSDKPIXLogger.e("", "load MSDKCore failed : " + e);
        }
    }

    public static boolean isCppReady() {
        return cppReady;
    }
}
