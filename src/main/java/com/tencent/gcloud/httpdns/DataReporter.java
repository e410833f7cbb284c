package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.report.ReportBridge;

import java.util.Map;

/**
 * Sends an event with its fields to the chosen channels.
 */
public final class DataReporter {
    private static final int CHANNEL_BEACON = 1;
    private static final int CHANNEL_GCLOUD_CORE = 2;

    /**
     * @param channels    bit 1 Beacon, bit 2 the GCloud core
     * @param environment the GCloud core's report environment, 1 to 3
     */
    public static void report(int channels, int environment, String eventName, Map<String, String> params) {
        if ((channels & CHANNEL_BEACON) != 0) {
            UserActionReporter.reportUserAction(eventName, true, 0, 0, params, true);
        }
        if ((channels & CHANNEL_GCLOUD_CORE) != 0) {
            long token = ReportBridge.getEventToken(environment, eventName);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                ReportBridge.add(token, entry.getKey(), entry.getValue());
            }
            ReportBridge.report(token);
            ReportBridge.recycleEventToken(token);
        }
    }
}
