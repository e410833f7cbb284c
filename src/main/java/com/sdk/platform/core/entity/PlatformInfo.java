/*
 * Holds the app and device settings that the platform functions read, filled in three stages. The
 * constructor reads fixed values from the platform properties file, the system locale, the default
 * time zone and the app version. initialize then copies the global settings, the remote parameters
 * and the debug and review flags from a launch response. The setters fill the device, tracking and
 * advertising ids whenever they become known. Fields set in the constructor never change, while
 * global and remoteParams stay null until initialize runs, so any reader of getGlobal must come
 * after it.
 */
package com.sdk.platform.core.entity;

import android.content.Context;
import android.content.res.Resources;

import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.PropertiesKit;
import com.sdk.platform.common.SysKit;
import com.sdk.platform.model.bean.launch.Gateway;
import com.sdk.platform.model.bean.launch.Global;
import com.sdk.platform.model.bean.launch.Launch;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class PlatformInfo {

    /**
     * Raw properties as loaded; kept whole so getLocalParams can expose keys beyond the ones
     * copied into the fields below.
     */
    private final Properties localParams;

    private final boolean oversea;
    private final String area;
    private final String sdkHost;
    private final int appId;
    private final String appKey;
    private final String channelId;
    private final int sdkVersion;
    private final String language;
    private final String zoneId;
    private final String versionName;
    private final int versionCode;

    /**
     * Both flags start false and are overwritten from the launch gateway in initialize; the four
     * fields after them stay null until their setters run.
     */
    private boolean appReview;
    private boolean appDebug;
    private String deviceId;
    private String trackId;
    private TrackType trackType;
    private String advertisingId;

    /**
     * Only app_id has no default: if it is missing or not a whole number, Integer.parseInt throws
     * NumberFormatException and no instance is created. A missing oversea reads as false and a
     * missing area as default, while a missing sdk_host or app_key stays null.
     */
    public PlatformInfo(Context context, String channel, int sdkVersion) {
        this.localParams = PropertiesKit.loadPlatformProperties(context);
        this.oversea = Boolean.parseBoolean(localParams.getProperty("oversea", "false"));
        this.area = localParams.getProperty("area", "default");
        this.sdkHost = localParams.getProperty("sdk_host");
        this.appId = Integer.parseInt(localParams.getProperty("app_id"));
        this.appKey = localParams.getProperty("app_key");
        this.channelId = channel;
        this.sdkVersion = sdkVersion;
        this.language = lang();
        this.zoneId = TimeZone.getDefault().getID();
        this.versionName = SysKit.versionName(context);
        this.versionCode = SysKit.versionCode(context);
        this.appReview = false;
        this.appDebug = false;
    }

    /**
     * Null until initialize; callers such as the logger setup call getGlobal and use the result
     * directly, so they depend on initialize having run.
     */
    private Global global;
    private Map<String, String> remoteParams;

    /**
     * Expects a launch whose gateway and global are present, since both are dereferenced here.
     * Calling it again replaces all four values with those of the new launch.
     */
    public void initialize(Launch launch) {
        this.global = launch.getGlobal();
        this.remoteParams = launch.getRemoteParams();

        Gateway gateway = launch.getGateway();
        this.appDebug = gateway.isAppDebug();
        this.appReview = gateway.isAppReview();

        if (global.isClientUser()) {
            PlatformLog.d("Client User Id Enabled !!!");
        }
        if (!global.isClientServer()) {
            PlatformLog.d("Client Server Disabled !!!");
        }
    }

    public boolean isOversea() {
        return oversea;
    }

    public String getArea() {
        return area;
    }

    public String getSdkHost() {
        return sdkHost;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isAppReview() {
        return appReview;
    }

    public boolean isAppDebug() {
        return appDebug;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Properties getLocalParams() {
        return localParams;
    }

    public Global getGlobal() {
        return global;
    }

    public Map<String, String> getRemoteParams() {
        return remoteParams;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Each setter returns this, so several can be chained.
     */
    public PlatformInfo setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getTrackId() {
        return trackId;
    }

    public PlatformInfo setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public PlatformInfo setTrackType(TrackType trackType) {
        this.trackType = trackType;
        return this;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public PlatformInfo setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        return this;
    }

    /**
     * Reads the first system locale, not the app's, and collapses Chinese to two codes: zh with
     * country TW or HK gives zh_TW, and zh with any other country, such as SG, gives zh_CN. Every
     * other language returns its bare code, so en-US gives en.
     */
    private String lang() {
        Locale loc = Resources.getSystem().getConfiguration().getLocales().get(0);
        String lan = loc.getLanguage();
        if ("zh".equals(lan)) {
            String country = loc.getCountry();
            if ("TW".equals(country) || "HK".equals(country)) {
                return "zh_TW";
            }
            return "zh_CN";
        }
        return lan;
    }


    /**
     * Prints the local and remote parameter maps whole; oversea, trackType and advertisingId are
     * left out.
     */
    @Override
    public String toString() {
        return "PlatformInfo{" +
                "area='" + area + '\'' +
                ", sdkHost='" + sdkHost + '\'' +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId='" + channelId + '\'' +
                ", trackId='" + trackId + '\'' +
                ", sdkVersion=" + sdkVersion +
                ", language='" + language + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", data=" + localParams +
                ", global=" + global +
                ", params=" + remoteParams +
                ", deviceId='" + deviceId + '\'' +
                ", appReview=" + appReview +
                ", appDebug=" + appDebug +
                '}';
    }

}
