/*
 * Adapts a LoadingDialog to the request status callbacks. onBefore shows the dialog when a request
 * is sent, and onAfter hides it once the result has been delivered on the main thread.
 */
package com.sdk.platform.network;

import android.content.Context;

import com.sdk.platform.model.ui.LoadingDialog;
import com.sdk.platform.network.okhttp.listener.OkStatusListener;

public class SdkLoading implements OkStatusListener {
    private final LoadingDialog loadingDialog;

    public SdkLoading(Context context) {
        this.loadingDialog = new LoadingDialog(context);
    }

    public void setMsg(String msg) {
        this.loadingDialog.setMessage(msg == null ? "" : msg);
    }

    public void onBefore() {
        this.loadingDialog.show();
    }

    public void onAfter() {
        this.loadingDialog.dismiss();
    }
}
