package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the custom pipe and TAPD requests: the common fields of TaskReq and the params, a param
 * replacing a common field of its name.
 */
public class CustomPipeReq {
    private final HashMap<String, String> params;

    public CustomPipeReq(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Null on error.
     */
    public String generatePostParam() {
        try {
            JSONObject json = TaskReq.commonFields();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "generate custom pipe request error:" + e);
            return null;
        }
    }
}
