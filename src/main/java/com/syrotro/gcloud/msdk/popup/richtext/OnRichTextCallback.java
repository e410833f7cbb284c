package com.syrotro.gcloud.msdk.popup.richtext;

public interface OnRichTextCallback {
    void onClose();

    void onNegative();

    void onPositive();
}
