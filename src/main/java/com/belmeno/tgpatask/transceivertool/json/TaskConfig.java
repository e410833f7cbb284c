package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of enq/probe_server: {"code":0,"ip":"<client's public ip>","task":[TaskConfigSub..]}.
 * Malformed tasks are left out.
 */
public class TaskConfig {
    public int code = -1;
    public String ip = "";
    public ArrayList<TaskConfigSub> task = new ArrayList<>();

    public void parseJson(JSONObject json) throws JSONException {
        code = json.getInt("code");
        ip = json.optString("ip", "");
        JSONArray tasks = json.optJSONArray("task");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            TaskConfigSub sub = new TaskConfigSub();
            if (sub.parseJson(tasks.getJSONObject(i))) {
                task.add(sub);
            }
        }
    }
}
