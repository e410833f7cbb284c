package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Messages from Java to a handler in the script VM; the params go as a JSON object.
 */
public class MSDKPIXMessageUtils {

    public static void sendMsgToJs(String seqID, String handler, HashMap<String, String> params) {
        MSDKScriptVMManager.sendAsyncMessage(toMessage(seqID, handler, params));
    }

    /**
     * The handler's answer, or "" when the VM gives none.
     */
    public static String sendSyncMsgToJs(String seqID, String handler, HashMap<String, String> params) {
        return MSDKScriptVMManager.sendSyncMessage(toMessage(seqID, handler, params));
    }

    private static String toMessage(String seqID, String handler, HashMap<String, String> params) {
        return new JSMessageModel(seqID, handler, new JSONObject(params).toString()).toJsonString();
    }
}
