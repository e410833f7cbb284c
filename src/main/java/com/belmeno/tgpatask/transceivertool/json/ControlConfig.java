package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud control config: feature switches, the task types and local commands let through, and
 * the QoS and ping monitor settings. Everything is off until a config turns it on, e.g.
 * {"sdkAvailable":true,"taskAvailable":true,"delayStartTime":0,"releaseTaskFuncList":["ping"]}.
 */
public class ControlConfig {
    private boolean sdkAvailable = false;
    private boolean taskAvailable = false;
    private int delayStartTime = -1;
    private boolean taskCacheAvailable = false;
    private long taskStorageTime = 259200;
    private boolean qosAvailable = false;
    private QosConfig qosConfig = null;
    private IcmpConfig icmpConfig = null;
    private boolean localMonitorAvailable = false;
    private boolean localTaskAvailable = false;
    private boolean localTapdAvailable = false;
    private boolean localTaskShowToastAvailable = false;
    private List<String> releaseTaskFuncList = new ArrayList<>();
    private List<String> localTaskFuncList = new ArrayList<>();
    private List<String> localMonitorFuncList = new ArrayList<>();

    /**
     * False when a list or a QoS config is malformed; the values read before stay set.
     */
    public boolean parseJson(JSONObject obj) {
        try {
            sdkAvailable = obj.optBoolean("sdkAvailable", sdkAvailable);
            taskAvailable = obj.optBoolean("taskAvailable", taskAvailable);
            delayStartTime = obj.optInt("delayStartTime", delayStartTime);
            taskCacheAvailable = obj.optBoolean("taskCacheAvailable", taskCacheAvailable);
            taskStorageTime = obj.optLong("taskStorageTime", taskStorageTime);
            qosAvailable = obj.optBoolean("qosAvailable", qosAvailable);
            localMonitorAvailable = obj.optBoolean("localMonitorAvailable", localMonitorAvailable);
            localTaskAvailable = obj.optBoolean("localTaskAvailable", localTaskAvailable);
            localTapdAvailable = obj.optBoolean("localTapdAvailable", localTapdAvailable);
            localTaskShowToastAvailable = obj.optBoolean("localTaskShowToastAvailable", localTaskShowToastAvailable);
            releaseTaskFuncList = parseList(obj, "releaseTaskFuncList", releaseTaskFuncList);
            localTaskFuncList = parseList(obj, "localTaskFuncList", localTaskFuncList);
            localMonitorFuncList = parseList(obj, "localMonitorFuncList", localMonitorFuncList);
            if (obj.has("icmp")) {
                icmpConfig = new IcmpConfig(obj.getJSONObject("icmp"));
            }
            if (obj.has("qos")) {
                QosConfig config = new QosConfig();
                if (!config.parseJson(obj.getJSONObject("qos"))) {
                    return false;
                }
                qosConfig = config;
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "parse control config error:" + e);
            return false;
        }
    }

    private static List<String> parseList(JSONObject obj, String key, List<String> old) throws JSONException {
        JSONArray array = obj.optJSONArray(key);
        if (array == null) {
            return old;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public boolean getSDKAvailable() {
        return sdkAvailable;
    }

    public boolean getTaskAvailable() {
        return taskAvailable;
    }

    /**
     * Seconds after init that the task loop starts; below 0 the game starts it.
     */
    public int getDelayStartTime() {
        return delayStartTime;
    }

    public boolean getTaskCacheAvailable() {
        return taskCacheAvailable;
    }

    /**
     * Seconds that a cached task is kept.
     */
    public long getTaskStorageTime() {
        return taskStorageTime;
    }

    public boolean getQosAvailable() {
        return qosAvailable;
    }

    public QosConfig getQosConfig() {
        return qosConfig;
    }

    public IcmpConfig getIcmpConfig() {
        return icmpConfig;
    }

    public boolean getLocalMonitorAvailable() {
        return localMonitorAvailable;
    }

    public boolean getLocalTaskAvailable() {
        return localTaskAvailable;
    }

    public boolean getLocalTapdAvailable() {
        return localTapdAvailable;
    }

    public boolean getLocalTaskShowToastAvailable() {
        return localTaskShowToastAvailable;
    }

    public List<String> getReleaseTaskFuncList() {
        return releaseTaskFuncList;
    }

    public List<String> getLocalTaskFuncList() {
        return localTaskFuncList;
    }

    public List<String> getLocalMonitorFuncList() {
        return localMonitorFuncList;
    }
}
