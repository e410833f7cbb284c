package com.syrotro.gcloud.msdk.core.report;

import java.util.HashMap;

public interface ReportInterface {
    void init();

    void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraParams);

    void setPushToken(String seqID, String token);
}
