package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Results of the view calls: code 0 ok, 11 no view, -1 no activity, else PelroNix's own code.
 */
public interface MSDKPxViewCallback {
    void onLoadUrl(String seqId, int viewId, int code, String msg);

    void onSetPosition(String seqId, int viewId, int code, String msg);

    void onSetSize(String seqId, int viewId, int code, String msg);

    void onSetVisibility(String seqId, int viewId, int code, String msg);

    void onViewAdded(String seqId, int viewId, int code, String msg);

    void onViewRemoved(String seqId, int viewId, int code, String msg);

    void onViewMessage(String seqId, int viewId, int code, String msg);
}
