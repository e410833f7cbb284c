/*
 * Static pass-throughs that let Unity code read the values held by SdkPlatform.param(), each
 * returned as a String, int or boolean so it crosses into Unity as a simple type.
 */
package com.sdk.platform.api.bridge;

import com.sdk.platform.SdkPlatform;

public class UnityParamBridge {

    public static String area() {
        return SdkPlatform.param().area();
    }

    public static int appId() {
        return SdkPlatform.param().appId();
    }

    public static String channelId() {
        return SdkPlatform.param().channelId();
    }

    public static String deviceId() {
        return SdkPlatform.param().deviceId();
    }

    public static String advertisingId() {
        return SdkPlatform.param().advertisingId();
    }

    public static String trackId() {
        return SdkPlatform.param().trackId();
    }

    public static String sdkHost() {
        return SdkPlatform.param().sdkHost();
    }

    /**
     * This is the one getter that converts its value: the number freeSpace() returns is handed
     * over as text via String.valueOf, so a long 1024 becomes "1024".
     */
    public static String freeSpace() {
        return String.valueOf(SdkPlatform.param().freeSpace());
    }

    public static String language() {
        return SdkPlatform.param().language();
    }

    public static String versionName() {
        return SdkPlatform.param().versionName();
    }

    public static int versionCode() {
        return SdkPlatform.param().versionCode();
    }

    public static boolean appReview() {
        return SdkPlatform.param().appReview();
    }

    public static boolean appDebug() {
        return SdkPlatform.param().appDebug();
    }
}
