package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Creates the channels' module classes by name.
 */
public class MSDKModules {
    private static final MSDKModules instance = new MSDKModules();

    public static MSDKModules getInstance() {
        return instance;
    }

    /**
     * A new instance through the public no-arg constructor, or null when the class is missing or
     * is not a T.
     */
    public <T> T getChannelInstance(Class<T> type, String className) {
        try {
            return type.cast(Class.forName(className).getConstructor().newInstance());
        } catch (Exception e) {
            MSDKLog.d("", "getChannelInstance " + className + " failed : " + e);
            return null;
        }
    }
}
