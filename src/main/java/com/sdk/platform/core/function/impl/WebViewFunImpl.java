/*
 * Opens web pages in an in-app dialog, either from a direct http(s) URL or from a key that maps to
 * an activity page. The key-to-URL cache is rebuilt by query() when the game starts and after each
 * successful payment. query() collects the launch webviews whose target type is ACTIVITY, asks the
 * server which of their keys are currently live, and keeps only those pairs. available() and
 * open() both read that cache, and both depend on onCreate having built the dialog first.
 */
package com.sdk.platform.core.function.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.WebViewFun;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.model.bean.launch.Webview;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.ui.WebViewDialog;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewFunImpl extends BaseFunc implements WebViewFun {

    /**
     * Built in onCreate; while it is still null, available() reports false and open() does
     * nothing.
     */
    private WebViewDialog webViewDialog;
    /**
     * Holds only keys the server confirmed, mapped to their URLs; query() clears it before its
     * request, so until the reply arrives every key reports unavailable.
     */
    private final Map<String, String> availableCache = new HashMap<>();

    public WebViewFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    @Override
    public void initSDK() throws Exception {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog needs the host activity, which is only reached here rather than in the
        // constructor.
        webViewDialog = new WebViewDialog(getActivity());
    }

    @Override
    public void gameStarted() {
        super.gameStarted();
        // Starts the availability refresh once the game has started.
        query();
    }

    @Override
    public void paySuccess(String platformOrderId, PlatformProduct platformProduct) {
        super.paySuccess(platformOrderId, platformProduct);
        query();
    }

    @Override
    public boolean available(String key) {
        if (webViewDialog == null) {
            return false;
        } else if (key.startsWith("https://") || key.startsWith("http://")) {
            return true;
        } else {
            return availableCache.containsKey(key);
        }
    }

    @Override
    public void open(String urlOrKey, String property) {
        if (!urlOrKey.startsWith("https://") && !urlOrKey.startsWith("http://")) {
            // An unknown or not-yet-confirmed key yields null, and the check below then returns
            // silently without showing anything.
            urlOrKey = availableCache.get(urlOrKey);
        }
        if (urlOrKey == null) {
            return;
        }
        if (webViewDialog != null) {
            if (!TextUtils.isEmpty(property)) {
                try {
                    JSONObject json = new JSONObject(property);
                    JSONArray array = json.names();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String name = array.getString(i);
                            Object value = json.get(name);
                            name = "{" + name + "}";
                            if (urlOrKey.contains(name)) {
                                urlOrKey = urlOrKey.replace(name, value.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
            // Keeps the page inside the dialog instead of handing it to an outside browser.
            webViewDialog.setExternalBrowser(false);
            webViewDialog.loadUrl(urlOrKey);
            webViewDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewDialog != null) {
            webViewDialog.onDestroy();
        }
    }

    private void query() {
        availableCache.clear();
        Map<String, String> map = new HashMap<>();

        for (Webview webview : launch.getWebviews()) {
            // Only ACTIVITY targets are candidates; if two share a key, the later webview's URL
            // wins.
            if ("ACTIVITY".equalsIgnoreCase(webview.getTargetType())) {
                map.put(webview.getTargetKey(), webview.getTargetUrl());
            }
        }
        // With no candidates, no request is made and the cache stays empty.
        if (map.isEmpty()) {
            return;
        }
        // The server receives the candidate keys comma-joined, e.g. "a,b".
        String codes = TextUtils.join(",", map.keySet());
        NetPlatform.me().activityWebviews(codes, new OkResultListener<Set<String>, Object>() {
            @Override
            public void onResult(OKR<Set<String>, Object> okr) {
                if (okr.ok()) {
                    for (String key : okr.getData()) {
                        String url = map.get(key);
                        // Keys the server returns that were not among the candidates are ignored.
                        if (url != null) {
                            availableCache.put(key, url);
                        }
                    }
                } else {
                    // On failure the cache stays empty until the next query.
                    PlatformLog.e(okr.toString());
                }
            }
        });
    }

}
