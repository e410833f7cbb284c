package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of enq/probe_server: who asks (ids, device, network) and in which scene.
 */
public class TaskReq {
    private final String scene;

    public TaskReq(String scene) {
        this.scene = scene;
    }

    /**
     * The ids, device and network fields that the requests to the server carry.
     */
    static JSONObject commonFields() throws JSONException {
        TransceiverManager manager = TransceiverManager.getInstance();
        JSONObject json = new JSONObject();
        json.put("version", manager.getVersion());
        json.put("openid", manager.openid);
        json.put("xid", manager.xid);
        json.put("appid", manager.appid);
        json.put("netprottype", manager.netprottype);
        json.put("netaccesstype", manager.netaccesstype);
        json.put("model", ReportBase.getInstance().getModel());
        json.put("brand", Build.BRAND);
        json.put("osversion", Build.VERSION.RELEASE);
        json.put("ostype", "android");
        return json;
    }

    /**
     * Null on error.
     */
    public String generatePostParam() {
        try {
            JSONObject json = commonFields();
            json.put("scene", scene);
            return json.toString();
        } catch (JSONException e) {
            LogUtil.e("TGPATask", "generate task request error:" + e);
            return null;
        }
    }
}
