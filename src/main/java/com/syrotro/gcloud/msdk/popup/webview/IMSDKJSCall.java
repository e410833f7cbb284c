package com.syrotro.gcloud.msdk.popup.webview;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;

/**
 * What the user or the page of a web popup answered.
 */
public interface IMSDKJSCall {
    void onJSCall(IMSDKPopupWindowCallback.Action action, String message);
}
