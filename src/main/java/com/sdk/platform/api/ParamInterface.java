/*
 * Read-only configuration and device values; UeBridgeActivity exposes each one to the engine and
 * turns freeSpace into a String.
 */
package com.sdk.platform.api;

public interface ParamInterface {

    String area();

    int appId();

    String channelId();

    String deviceId();

    String advertisingId();

    String trackId();

    String sdkHost();

    long freeSpace();

    String language();

    String versionName();

    int versionCode();

    boolean appReview();

    boolean appDebug();
}
