package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebSettings;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.embedwebview.EmbedWebViewManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewManager;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

/**
 * The web views' settings, read from a request's extraJson under the WebViewManager.CONFIG_KEY_*
 * keys.
 */
public class ToolBarWebViewSetting {
    private static String loadingBackgroundColor = "";

    public static void initX5WebViewSetting(WebView webView, boolean x5Upload) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // a page can pick files to upload only with file access
        settings.setAllowFileAccess(x5Upload);
    }

    /**
     * Saves the image at url (from a long press on it) in the app's "webview_image" folder.
     */
    public static void downloadUrlImage(final Activity activity, final String url) {
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                Bitmap bitmap = bitmaps == null ? null : bitmaps.get(url);
                if (bitmap != null) {
                    File file = IT.saveBitmapToLocal(activity, bitmap, "webview_image", "image", 100);
                    MSDKLog.d("", "image saved: " + file);
                }
            }

            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.e("", "image download failed: " + url);
            }
        }, url);
    }

    /**
     * The colour behind a loading page, for the next ToolBarWebView; none (no loading view)
     * unless the full-screen web view was given one.
     */
    public static String getLoadingBackgroundColor() {
        return loadingBackgroundColor;
    }

    public static void setLoadingBackgroundColor(String color) {
        loadingBackgroundColor = color == null ? "" : color;
    }

    public static String getShareChannels(String extraJson) {
        return IT.getJsonString(extraJson, WebViewManager.CONFIG_KEY_SHARE_CHANNEL, "");
    }

    public static boolean isX5UploadEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, WebViewManager.CONFIG_KEY_X5_UPLOAD, false);
    }

    public static boolean isPortraitBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, WebViewManager.CONFIG_KEY_PORTRAIT_BAR, false);
    }

    public static boolean isLandscapeBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, WebViewManager.CONFIG_KEY_LANDSCAPE_BAR, false);
    }

    /**
     * A full-screen page has no toolbar, as when the page asks for full screen (setFullScreen).
     */
    public static boolean isToolBarEnable(String extraJson) {
        return !isFullscreenEnable(extraJson);
    }

    public static boolean isBackpressEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, EmbedWebViewManager.KEY_WEBVIEW_CAN_BACKPRESSED, true);
    }

    public static boolean isBackDisable(String extraJson) {
        return IT.getJsonBoolean(extraJson, WebViewManager.CONFIG_KEY_BACK_DISABLE, false);
    }

    public static boolean isFullscreenEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, WebViewManager.CONFIG_KEY_IS_FULLSCREEN, false);
    }
}
