// Stand-in for the "Standin" channel's event report plugin and the analytics service it wraps: each event goes to the MSDK log and is kept.
package com.syrotro.gcloud.msdk.pelronix.report;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandinReport implements ReportInterface {
    public static final List<String> events = new ArrayList<>();

    @Override
    public void init() {
        record("init");
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraParams) {
        record("reportEvent " + eventName + " " + params + (isRealTime ? " realtime" : ""));
    }

    @Override
    public void setPushToken(String seqID, String token) {
        record("setPushToken " + token);
    }

    private void record(String event) {
        events.add(event);
        MSDKLog.d("StandinReport", event);
    }
}
