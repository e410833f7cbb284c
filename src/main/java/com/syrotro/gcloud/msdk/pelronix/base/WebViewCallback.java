package com.syrotro.gcloud.msdk.pelronix.base;

/**
 * Where the web views' messages and events go.
 */
public interface WebViewCallback {
    void handlerIPCMsg(int msgType, int observerId, String json, String seqId);

    void embedwebviewCallback(int observerId, String json, String seqId);
}
