package com.syrotro.gcloud.msdk.api.webview;

/**
 * A request to open a page: its url, the screen direction (WebViewManager.SCREEN_DIRECTION_*),
 * whether it goes to the system browser or full screen, and the extra settings as JSON.
 */
public class MSDKWebViewReqInfo {
    public String url;
    public int screenType;
    public boolean isBrowser;
    public boolean isFullScreen;
    public boolean isUseURLEncode;
    public String extraJson;
}
