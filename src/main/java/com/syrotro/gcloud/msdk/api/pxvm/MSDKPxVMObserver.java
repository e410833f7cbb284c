package com.syrotro.gcloud.msdk.api.pxvm;

public interface MSDKPxVMObserver {
    void onPxVMRetNotify(MSDKPxVMRet ret);
}
