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

    /**
     * Escapes text for a single-quoted string in a javascript: URL: quotes, backslashes and line
     * breaks. For example, Tom's becomes Tom\'s.
     */
    public static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
