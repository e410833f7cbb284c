package com.syrotro.gcloud.msdk.popup.policy;

public interface OnPolicyCallback {
    void onConfirm();

    void onCancel();
}
