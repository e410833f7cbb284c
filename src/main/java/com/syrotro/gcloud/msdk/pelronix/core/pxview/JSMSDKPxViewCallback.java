package com.syrotro.gcloud.msdk.pelronix.core.pxview;

public interface JSMSDKPxViewCallback extends MSDKPxViewCallback {
    void onViewCreated(String seqId, int viewId, int code, String msg);
}
