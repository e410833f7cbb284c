package com.syrotro.gcloud.msdk.core.crash;

import java.util.HashMap;

public interface CrashInterface {
    void init();

    void logInfo(int type, String tag, String info);

    void reportException(int type, String name, String reason, String stack, HashMap<String, String> extraInfo);

    void setUserId(String userId);

    void setUserValue(String key, String value);
}
