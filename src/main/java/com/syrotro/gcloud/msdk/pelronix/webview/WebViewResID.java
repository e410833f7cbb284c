package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;

/**
 * The ids of ToolBarWebView's layout (msdk_webview_layout) and its views, found by name.
 */
public class WebViewResID {
    public static int layout_webview_activity;
    public static int webview;
    public static int webTitle;
    public static int titleBar;
    public static int toolbar;
    public static int refresh;
    public static int stop;
    public static int back;
    public static int backUnclickable;
    public static int forward;
    public static int forwardUnclickable;
    public static int land_more;
    public static int return_app;
    public static int openByBrowser;
    public static int more;
    public static int playout;
    public static int str_upload_file_title;

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier("msdk_webview_" + name, "id", activity.getPackageName());
    }

    public static void init(Activity activity) {
        layout_webview_activity = activity.getResources().getIdentifier("msdk_webview_layout", "layout", activity.getPackageName());
        str_upload_file_title = activity.getResources().getIdentifier("msdk_webview_upload_file_title", "string", activity.getPackageName());
        webview = id(activity, "webview");
        webTitle = id(activity, "title");
        titleBar = id(activity, "title_bar");
        toolbar = id(activity, "toolbar");
        refresh = id(activity, "refresh");
        stop = id(activity, "stop");
        back = id(activity, "back");
        backUnclickable = id(activity, "back_unclickable");
        forward = id(activity, "forward");
        forwardUnclickable = id(activity, "forward_unclickable");
        land_more = id(activity, "land_more");
        return_app = id(activity, "return_app");
        openByBrowser = id(activity, "open_browser");
        more = id(activity, "more");
        playout = id(activity, "loading");
    }
}
