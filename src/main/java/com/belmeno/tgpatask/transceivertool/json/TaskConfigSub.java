package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cloud task: {"taskID":7,"name":"ping","taskType":"1","releaseTime":ms,"msg":{"type":"ping",..}}.
 * Type "1" may be cached. A task without releaseTime is released when it is parsed.
 */
public class TaskConfigSub {
    public long taskID = 0;
    public String name = "";
    public HashMap<String, String> msg = new HashMap<>();
    public String taskType = "";
    public long releaseTime = 0;

    public boolean parseJson(JSONObject json) {
        try {
            taskID = json.getLong("taskID");
            name = json.getString("name");
            taskType = json.optString("taskType", "");
            releaseTime = json.optLong("releaseTime", System.currentTimeMillis());
            JSONObject msgJson = json.getJSONObject("msg");
            for (Iterator<String> keys = msgJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                msg.put(key, msgJson.getString(key));
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "parse task error:" + e);
            return false;
        }
    }

    public String generateJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("taskID", taskID);
            json.put("name", name);
            json.put("taskType", taskType);
            json.put("releaseTime", releaseTime);
            json.put("msg", new JSONObject(msg));
            return json.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "generate task error:" + e);
            return "";
        }
    }
}
