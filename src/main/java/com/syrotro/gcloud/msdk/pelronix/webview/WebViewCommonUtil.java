package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;

public class WebViewCommonUtil {

    /**
     * The window can be made full screen, which a window sharing the screen with another app
     * cannot.
     */
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return !activity.isInMultiWindowMode();
    }
}
