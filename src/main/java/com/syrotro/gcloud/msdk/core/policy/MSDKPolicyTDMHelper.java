package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Ties TDM's device info collection to the player's consent, and reports the steps of the
 * policy screens to TDM. Without TDM in the game each call only logs.
 */
public class MSDKPolicyTDMHelper {
    private static final int SRC_ID = 0;
    private static final String EVENT_NAME = "MSDKPolicy";

    public static void init(Context context) {
        MSDKTDMNativeProxy.initialize(context);
    }

    public static void enableDeviceInfo(boolean enable) {
        MSDKPolicyLog.d("enableDeviceInfo: " + enable);
        try {
            Class<?> tdmClazz = Class.forName("com.tdatamaster.tdm.TDataMaster");
            Object tdm = tdmClazz.getMethod("getInstance").invoke(null);
            Method enableDeviceInfo = tdmClazz.getMethod("enableDeviceInfo", boolean.class);
            enableDeviceInfo.invoke(tdm, enable);
        } catch (Exception e) {
            MSDKPolicyLog.d("TDM device info not set: " + e);
        }
    }

    public static Map<String, String> getEventMap(String event) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("event", event);
        return eventMap;
    }

    public static void reportEvent(Map<String, String> eventMap) {
        MSDKPolicyLog.d("reportEvent: " + eventMap);
        MSDKTDMNativeProxy.reportEvent(SRC_ID, EVENT_NAME, eventMap);
    }
}
