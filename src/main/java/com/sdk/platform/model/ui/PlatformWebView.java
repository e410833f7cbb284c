/*
 * A FrameLayout that holds a configured WebView with a centered progress spinner and reports page
 * titles and hide requests to an OnWebViewListener. loadUrl first fills {name} placeholders in the
 * URL from the SDK's game and platform info, then loads it and marks history to be cleared once
 * that page finishes. Navigation inside the page is split four ways: a URL containing "/dismiss"
 * asks the listener to hide, SDK-host URLs load again with SDK headers, other URLs open in an
 * external app while externalBrowser is true, and otherwise the WebView follows the link itself.
 * The title is reset to empty at each page start and sent again when the page finishes.
 */
package com.sdk.platform.model.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.network.PlatformHttp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PlatformWebView extends FrameLayout {
    private final ProgressBar progressBar;
    private final WebView webView;
    /**
     * When true, links off the SDK host open in another app; when false the WebView follows them
     * itself.
     */
    private boolean externalBrowser = true;
    private OnWebViewListener listener;
    /**
     * Set by loadUrl and used up in onPageFinished, so only the history from before the latest
     * loadUrl is dropped.
     */
    private boolean clearHistory;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PlatformWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Before layout getHeight returns 0, so this margin is 0 at construction.
        layoutParams.topMargin = progressBar.getHeight() * 4;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);

        webView = new WebView(getContext());
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    // The page is hidden again each time loading drops below 100 percent, so only
                    // the spinner shows during every load.
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onTitleLoad(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onTitleLoad("");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing waits until the new page has finished, so that page is kept and only
                // the pages before it leave back navigation.
                if (clearHistory) {
                    webView.clearHistory();
                    clearHistory = false;
                }
                if (listener != null) {
                    listener.onTitleLoad(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String host = PlatformHttp.me().getHost();
                // This check runs before the host test, so "/dismiss" anywhere in a URL on any
                // host closes the view instead of loading it.
                if (url.contains("/dismiss")) {
                    view.stopLoading();
                    if (listener != null) {
                        listener.onWebViewHide();
                    }
                    return true;
                }
                if (isHostUrl(url, host)) {
                    view.stopLoading();
                    String params = "";
                    if (url.contains("?")) {
                        // Only the text between the first and second '?' is passed to header as
                        // the query.
                        params = url.split("\\?", -1)[1];
                    }
                    webView.loadUrl(url, header(params));
                } else if (externalBrowser) {
                    view.stopLoading();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PlatformLog.e(e);
                    }
                } else {
                    // false lets the WebView load the URL itself in this view.
                    return false;
                }
                return true;
            }

        });
        addView(webView);
        addView(progressBar);
    }

    public PlatformWebView(Context context) {
        this(context, null);
    }

    public boolean isExternalBrowser() {
        return externalBrowser;
    }

    public PlatformWebView setExternalBrowser(boolean externalBrowser) {
        this.externalBrowser = externalBrowser;
        return this;
    }

    public PlatformWebView setListener(OnWebViewListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Flags history for clearing, so once this page finishes Back cannot return to earlier pages.
     */
    public void loadUrl(String url) {
        clearHistory = true;
        url = paramsUrl(url);
        PlatformLog.d("WebView load url : " + url);
        webView.loadUrl(url);
    }

    /**
     * Back walks the web history first; with none left, the listener is asked to hide.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (listener != null)
            listener.onWebViewHide();
    }

    /**
     * The listener hears about the hide before the WebView is destroyed; the WebView is not usable
     * after this call.
     */
    public void onDestroy() {
        if (listener != null) {
            listener.onWebViewHide();
        }
        webView.destroy();
    }

    /**
     * Fields of the game info fill first, then fields of the platform info, and then
     * {appId32Radix} becomes the app id in base 32, for example 1000 gives "v8". Before SDK init
     * the URL comes back unchanged.
     */
    private String paramsUrl(String specialUrl) {
        if (!PlatformHolder.isInit()) {
            return specialUrl;
        }
        GameInfo gameInfo = PlatformHttp.me().getGameInfo();
        PlatformInfo platformInfo = PlatformHttp.me().getPlatformInfo();
        String paramsUrl = paramUrl(specialUrl, gameInfo);
        paramsUrl = paramUrl(paramsUrl, platformInfo);
        if (paramsUrl.contains("{appId32Radix}")) {
            paramsUrl = paramsUrl.replace("{appId32Radix}", Integer.toString(platformInfo.getAppId(), 32));
        }
        return paramsUrl;
    }

    /**
     * Each field declared in the object's own class, not its superclasses, replaces every
     * "{fieldName}" with its toString value. Fields named data, global, params or products in any
     * letter case are skipped, and null fields leave their placeholder. Example: a field channel
     * holding 7 turns "?c={channel}" into "?c=7". A reflection error is logged and the URL as
     * replaced so far is returned.
     */
    private String paramUrl(String specialUrl, Object paramObject) {
        if (!PlatformHolder.isInit()) {
            return specialUrl;
        }
        String paramsUrl = specialUrl;
        try {
            Field[] fields = paramObject.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Lets private fields be read.
                field.setAccessible(true);
                String name = field.getName();
                if ("data".equalsIgnoreCase(name) || "global".equalsIgnoreCase(name) || "params".equalsIgnoreCase(name) || "products".equalsIgnoreCase(name)) {
                    continue;
                }
                Object value = field.get(paramObject);
                if (value != null) {
                    String key = "{" + name + "}";
                    if (paramsUrl.contains(key)) {
                        paramsUrl = paramsUrl.replace(key, value.toString());
                    }
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return paramsUrl;
    }

    /**
     * The same test as in NoTitleWebDialog: a prefix match, then scheme and host compared ignoring
     * case, and the port compared exactly, with -1 meaning no port is written.
     */
    private static boolean isHostUrl(String url, String host) {
        if (url == null || host == null || !url.startsWith(host)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(host);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Returns an empty map before SDK init, so pages still load, only without SDK headers.
     */
    private Map<String, String> header(String query) {
        if (!PlatformHolder.isInit()) {
            return new HashMap<>();
        }
        return PlatformHttp.me().getSdkHeader().header(query);
    }

    /**
     * onTitleLoad receives "" when a page starts and the real title when it finishes;
     * onWebViewHide comes from "/dismiss" links, from Back with no history left, and from
     * onDestroy.
     */
    public interface OnWebViewListener {
        void onTitleLoad(String title);

        void onWebViewHide();
    }
}
