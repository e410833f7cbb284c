package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.report.ReportBridge;

import java.util.Map;

/**
 * Sends an event with its fields to the GCloud core.
 */
public final class DataReporter {

    /**
     * @param channels    2, the GCloud core: the only channel the callers name
     * @param environment the GCloud core's report environment, 1 to 3
     */
    public static void report(int channels, int environment, String eventName, Map<String, String> params) {
        long token = ReportBridge.getEventToken(environment, eventName);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            ReportBridge.add(token, entry.getKey(), entry.getValue());
        }
        ReportBridge.report(token);
        ReportBridge.recycleEventToken(token);
    }
}
