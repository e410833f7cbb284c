package com.syrotro.gcloud.msdk.pelronix.base;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

/**
 * The web views' callback. By default their messages and events go to the MSDK script VM, to the
 * handlers "webview-ipc-callback" and "embedwebview-callback"; a game may set its own.
 */
public class WebViewUtils {

    public static WebViewCallback callback = new WebViewCallback() {
        @Override
        public void handlerIPCMsg(int msgType, int observerId, String json, String seqId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("msgType", String.valueOf(msgType));
            params.put("observerID", String.valueOf(observerId));
            params.put("msg", json);
            MSDKPIXMessageUtils.sendMsgToJs(seqId, "webview-ipc-callback", params);
        }

        @Override
        public void embedwebviewCallback(int observerId, String json, String seqId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("observerID", String.valueOf(observerId));
            params.put("ret", json);
            MSDKPIXMessageUtils.sendMsgToJs(seqId, "embedwebview-callback", params);
        }
    };
}
