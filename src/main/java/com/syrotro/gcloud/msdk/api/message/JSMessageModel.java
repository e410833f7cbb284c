package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of a message to the script VM: the caller's sequence id, the handler that takes
 * it, and the message itself as a JSON string.
 */
public class JSMessageModel {
    public String seqID;
    public String handler;
    public String msg;

    public JSMessageModel(String seqID, String handler, String msg) {
        this.seqID = seqID;
        this.handler = handler;
        this.msg = msg;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("seqID", seqID);
            json.put("handler", handler);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
