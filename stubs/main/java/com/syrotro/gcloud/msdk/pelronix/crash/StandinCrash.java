// Stand-in for the "Standin" channel's crash report plugin and the crash service it wraps: each call goes to the MSDK log and is kept.
package com.syrotro.gcloud.msdk.pelronix.crash;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandinCrash implements CrashInterface {
    public static final List<String> events = new ArrayList<>();

    @Override
    public void init() {
        record("init");
    }

    @Override
    public void logInfo(int type, String tag, String info) {
        record("logInfo " + type + " " + tag + " " + info);
    }

    @Override
    public void reportException(int type, String name, String reason, String stack, HashMap<String, String> extraInfo) {
        record("reportException " + type + " " + name + " " + reason);
    }

    @Override
    public void setUserId(String userId) {
        record("setUserId " + userId);
    }

    @Override
    public void setUserValue(String key, String value) {
        record("setUserValue " + key + "=" + value);
    }

    private void record(String event) {
        events.add(event);
        MSDKLog.d("StandinCrash", event);
    }
}
