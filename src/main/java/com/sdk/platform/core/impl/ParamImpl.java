/*
 * Exposes read-only platform parameters to the game. Every method except freeSpace simply
 * delegates to the shared PlatformInfo, so each call reflects its state at that moment. freeSpace
 * is measured fresh on every call from the device's data directory.
 */
package com.sdk.platform.core.impl;

import android.os.Environment;

import com.sdk.platform.api.ParamInterface;
import com.sdk.platform.core.entity.PlatformInfo;

public class ParamImpl implements ParamInterface {

    /**
     * The same instance that LifecycleImpl hands to the managers and the API.
     */
    private final PlatformInfo platformInfo;

    public ParamImpl(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    @Override
    public String area() {
        return platformInfo.getArea();
    }

    @Override
    public int appId() {
        return platformInfo.getAppId();
    }

    @Override
    public String channelId() {
        return platformInfo.getChannelId();
    }

    @Override
    public String deviceId() {
        return platformInfo.getDeviceId();
    }

    @Override
    public String trackId() {
        return platformInfo.getTrackId();
    }

    @Override
    public String sdkHost() {
        return platformInfo.getSdkHost();
    }

    @Override
    public String advertisingId() {
        return platformInfo.getAdvertisingId();
    }

    @Override
    public long freeSpace() {
        // File.getFreeSpace counts unallocated bytes on the data partition, which can exceed what
        // this app may write, and it returns 0 if the path cannot be queried.
        return Environment.getDataDirectory().getFreeSpace();
    }

    @Override
    public String language() {
        return platformInfo.getLanguage();
    }

    @Override
    public String versionName() {
        return platformInfo.getVersionName();
    }

    @Override
    public int versionCode() {
        return platformInfo.getVersionCode();
    }

    @Override
    public boolean appReview() {
        return platformInfo.isAppReview();
    }

    @Override
    public boolean appDebug() {
        return platformInfo.isAppDebug();
    }

}
