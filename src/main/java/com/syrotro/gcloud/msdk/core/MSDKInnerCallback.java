package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

/**
 * Callback of an inner asynchronous call: onNotify with the data, or onResult with an error.
 */
public abstract class MSDKInnerCallback<T> {
    private final String invokeSeqId = IT.createSequenceId();

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);

    public String getInvokeSeqId() {
        return invokeSeqId;
    }
}
