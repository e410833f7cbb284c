package com.syrotro.gcloud.msdk.pelronix.webview;

/**
 * The game's settings for full-screen web views: bars, colours, share channels and the ids that
 * go into the user agent.
 */
public class WebViewConfiguration {
    public boolean x5Upload;
    public boolean portraitBar;
    public boolean landscapeBar;
    public boolean isFullScreen;
    public boolean backDisable;
    public boolean isDebug;
    public String shareChannel = "";
    public String loadingColor = "";
    public String toolbarBackgroundColor = WebViewManager.TITLE_BAR_BACKGROUND_COLOR_DEFAULT;
    public String toolbarColor = WebViewManager.TOOL_BAR_BACKGROUND_COLOR_DEFAULT;
    public float titleBarAlpha = 1f;
    public float toolbarAlpha = 1f;
    public String qqAppID = "";
    public String wechatAppID = "";
    public String msdkGameID = "";
    public String msdkDeviceID = "";
}
