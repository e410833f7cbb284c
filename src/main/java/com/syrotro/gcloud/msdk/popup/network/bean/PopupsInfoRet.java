package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"code": 0, "popups": [...], "server_time": seconds}; code -1 when the body is not such JSON.
 */
public class PopupsInfoRet implements IJsonHandler {
    public int code = -1;
    public String popupsStr = "";
    public long serverTime;

    @Override
    public void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            code = json.getInt("code");
            JSONArray popups = json.optJSONArray("popups");
            popupsStr = popups == null ? "" : popups.toString();
            serverTime = json.optLong("server_time");
        } catch (JSONException e) {
            MSDKPopupLog.e("PopupsInfoRet.parse: " + e);
        }
    }
}
