package com.syrotro.gcloud.msdk.api.report;

/**
 * Log reports go to the native core, which sends them on.
 */
public class MSDKReport {

    public static native void reportNative(String gameID, String clientID, String openID, String channelID, String className, String method, int line, String extra1, String extra2);
}
