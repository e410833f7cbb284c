// Stand-in for the performance monitor's native core: cloud-control values come from a table that runs and tests set, and every other call is kept (in calls) and not acted on.
package com.tencent.gcloud.gpm.jni;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class GPMNativeHelper {

    /**
     * The cloud-control values, by key: a Boolean, a Number or a String. A key that is not here
     * answers the caller's default.
     */
    public static final Map<String, Object> cloudControl = new ConcurrentHashMap<>();

    /**
     * Every call that reached the core, as "name(arg, arg, ...)", in order.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void keep(String name, Object... args) {
        String call = name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        calls.add(call);
        Log.i("GPMNative", call);
    }

    public static boolean getBoolByCCService(String key, boolean defaultValue) {
        Object value = cloudControl.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getIntByCCService(String key, int defaultValue) {
        Object value = cloudControl.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static long getLongByCCService(String key, long defaultValue) {
        Object value = cloudControl.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public static double getDoubleByCCService(String key, double defaultValue) {
        Object value = cloudControl.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public static String getStringByCCService(String key, String defaultValue) {
        Object value = cloudControl.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    private static final int[] LOG_PRIORITIES = {Log.VERBOSE, Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR, Log.INFO};

    /**
     * The core's log, at the GPMLogger levels (1 verbose, 2 info, 3 warn, 4 error, 5 vital).
     */
    public static void nativeLogger(int level, String msg) {
        Log.println(LOG_PRIORITIES[Math.min(Math.max(level, 0), 5)], "GPMNative", msg);
    }

    public static void SetCsDeviceId(String deviceId) {
        keep("SetCsDeviceId", deviceId);
    }

    public static void enableDebugMode() {
        keep("enableDebugMode");
    }

    public static void levelControl(int sceneIndex, int type, int quality, String name, String uuid) {
        keep("levelControl", sceneIndex, type, quality, name, uuid);
    }

    public static void nativeSetGfxInfo(String vendor, String renderer, String version) {
        keep("nativeSetGfxInfo", vendor, renderer, version);
    }

    /**
     * The two ids before the last argument are not the same ids in the two callers (a device id
     * and the universal session id for the start-up packet; the session's unique id and the linked
     * session id for a step event), so they are named by position only.
     */
    public static void packetAndSendByTDM(String eventCategory, int stepId, int stepStatus, int stepCode, String stepMsg,
                                          int networkType, long time, int spanTime, int random, String sessionId,
                                          String secondId, String thirdId, String extDefinedKey) {
        keep("packetAndSendByTDM", eventCategory, stepId, stepStatus, stepCode, stepMsg, networkType, time, spanTime,
                random, sessionId, secondId, thirdId, extDefinedKey);
    }

    public static void postCoordinates(float x, float y, float z, float yaw, float pitch, float roll) {
        keep("postCoordinates", x, y, z, yaw, pitch, roll);
    }

    public static void postEvent(int eventId, String tag) {
        keep("postEvent", eventId, tag);
    }

    public static void postStartUpTime(long startUpTime, long processStartTime, boolean isFirstLaunch) {
        keep("postStartUpTime", startUpTime, processStartTime, isFirstLaunch);
    }

    public static void postWifiHosts(int count) {
        keep("postWifiHosts", count);
    }

    public static void postWifiInfo(String gateIp, int band, int linkSpeed, int rssi, int width, int interference) {
        keep("postWifiInfo", gateIp, band, linkSpeed, rssi, width, interference);
    }

    public static void readLowMemInfoMmap() {
        keep("readLowMemInfoMmap");
    }

    public static void setDeviceClass(int deviceClass) {
        keep("setDeviceClass", deviceClass);
    }

    public static void setGameActivity(String activityName) {
        keep("setGameActivity", activityName);
    }

    public static void setOpenId(String openId) {
        keep("setOpenId", openId);
    }

    public static void setQuality(int quality, int groupId) {
        keep("setQuality", quality, groupId);
    }

    public static void setRevisedVersion(String version) {
        keep("setRevisedVersion", version);
    }

    public static void setTargetFramerate(int framerate) {
        keep("setTargetFramerate", framerate);
    }

    public static void startNativeMonitoring() {
        keep("startNativeMonitoring");
    }

    public static void syncServerTime(long serverTime, long localTime, int type) {
        keep("syncServerTime", serverTime, localTime, type);
    }

    /*
     * The engine callbacks for engines other than Unity (utils.Platform calls them by name).
     */

    public static void GPMOnFpsNotify(String content) {
        keep("GPMOnFpsNotify", content);
    }

    public static void GPMOnLog(String content) {
        keep("GPMOnLog", content);
    }

    public static void GPMOnMarkLevelLoad(String content) {
        keep("GPMOnMarkLevelLoad", content);
    }

    public static void GPMOnSetQuality(String content) {
        keep("GPMOnSetQuality", content);
    }
}
