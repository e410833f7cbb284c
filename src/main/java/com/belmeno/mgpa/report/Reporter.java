package com.belmeno.mgpa.report;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Event reporting of the mgpa parts. The data channel named at init (a TDM class) is not part of this
 * bundle, so events go to the log. The event config maps an event name to 0 to stop it.
 */
public class Reporter {
    private static final String TAG = "MGPA-Reporter";
    private static volatile boolean sInit = false;
    private static volatile JSONObject sEventConfig;

    public static boolean hadInit() {
        return sInit;
    }

    public static void init(Context context, boolean debug, String tdmClassName) {
        LogUtil.d(TAG, "report channel " + tdmClassName + ", debug " + debug);
        sInit = true;
    }

    public static void setReportEventConfig(JSONObject config) {
        sEventConfig = config;
    }

    public static void report(String event, Map<String, String> data) {
        JSONObject config = sEventConfig;
        if (config != null && config.optInt(event, 1) == 0) {
            return;
        }
        LogUtil.i(TAG, event + " " + data);
    }
}
