package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local task of the game: {"type":"localTask","cmd":"ping","name":"..","action":"start",
 * "param":{"host":"..","logPath":[".."]}}. Array params go to paramArrayList, the others to param
 * as text. An unknown type or cmd leaves taskType or taskCMD null.
 */
public class LocalTaskParam {
    public String type;
    public String cmd;
    public String name;
    public String action;
    public LocalTaskType taskType;
    public LocalTaskCMD taskCMD;
    public HashMap<String, String> param = new HashMap<>();
    public HashMap<String, ArrayList<String>> paramArrayList = new HashMap<>();

    public boolean parseJson(String data) {
        try {
            return parseJson(new JSONObject(data));
        } catch (Exception e) {
            LogUtil.e("TGPATask", "parse local task error:" + e);
            return false;
        }
    }

    /**
     * False when type or cmd is missing.
     */
    public boolean parseJson(JSONObject json) {
        try {
            type = json.getString("type");
            cmd = json.getString("cmd");
            name = json.optString("name", "");
            action = json.has("action") ? json.getString("action") : null;
            taskType = LocalTaskType.getByType(type);
            taskCMD = LocalTaskCMD.getByCMD(cmd);
            JSONObject params = json.optJSONObject("param");
            for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                JSONArray array = params.optJSONArray(key);
                if (array == null) {
                    param.put(key, params.getString(key));
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    paramArrayList.put(key, list);
                }
            }
            return true;
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "parse local task error:" + e);
            return false;
        }
    }

    /**
     * The task as the game gave it, in JSON text.
     */
    public static String generateJsonStr(LocalTaskParam taskParam) {
        try {
            JSONObject params = new JSONObject(taskParam.param);
            for (Map.Entry<String, ArrayList<String>> entry : taskParam.paramArrayList.entrySet()) {
                params.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            JSONObject json = new JSONObject();
            json.put("type", taskParam.type);
            json.put("cmd", taskParam.cmd);
            json.put("name", taskParam.name);
            json.put("action", taskParam.action);
            json.put("param", params);
            return json.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "generate local task error:" + e);
            return "";
        }
    }
}
