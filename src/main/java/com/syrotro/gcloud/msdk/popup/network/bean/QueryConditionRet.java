package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"code": 0, "need_popup": 1, "extra": {...}}: whether the popup shows, and the url parameters
 * its page gets.
 */
public class QueryConditionRet implements IJsonHandler {
    public int code = -1;
    public int needPopup;
    public String extra = "";

    @Override
    public void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            code = json.getInt("code");
            needPopup = json.optInt("need_popup");
            JSONObject params = json.optJSONObject("extra");
            extra = params == null ? "" : params.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e("QueryConditionRet.parse: " + e);
        }
    }

    @Override
    public String toString() {
        return "code=" + code + ", needPopup=" + needPopup + ", extra=" + extra;
    }
}
