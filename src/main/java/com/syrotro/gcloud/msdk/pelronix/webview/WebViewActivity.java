package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full-screen web view that WebViewManager.openUrl starts: a ToolBarWebView over the whole
 * activity, set up from the intent's extras. The page's prompts, its shares and its close go to
 * WebViewUtils.callback with the request's observer and sequence ids; WebViewManager.callJS
 * reaches the open page through onNewIntent.
 */
public class WebViewActivity extends Activity implements ToolBarWebView.ToolBarListener {
    private ToolBarWebView toolBarWebView;
    private int observerId;
    private String seqId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(WebViewManager.EXTRA_KEY_URL);
        if (IT.isEmpty(url)) {
            MSDKLog.e("", "no url to open");
            finish();
            return;
        }
        observerId = intent.getIntExtra(WebViewManager.EXTRA_KEY_OBSERVER_ID, -1);
        seqId = intent.getStringExtra(WebViewManager.EXTRA_KEY_SEQ_ID);
        int screen = intent.getIntExtra(WebViewManager.EXTRA_KEY_SCREEN, WebViewManager.SCREEN_DIRECTION_SENSOR);
        setRequestedOrientation(screen == WebViewManager.SCREEN_DIRECTION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : screen == WebViewManager.SCREEN_DIRECTION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        String config = intent.getStringExtra(WebViewManager.EXTRA_KEY_WEBVIEW_CONFIG);
        ToolBarWebViewSetting.setLoadingBackgroundColor(intent.getStringExtra(WebViewManager.EXTRA_KEY_LOADING_COLOR));
        toolBarWebView = new ToolBarWebView(this, ToolBarWebViewSetting.getShareChannels(config),
                ToolBarWebViewSetting.isX5UploadEnable(config), ToolBarWebViewSetting.isPortraitBarEnable(config),
                ToolBarWebViewSetting.isLandscapeBarEnable(config));
        // the colour is this page's alone
        ToolBarWebViewSetting.setLoadingBackgroundColor(null);
        toolBarWebView.setToolBarListener(this);
        toolBarWebView.showWithActivity(this);
        toolBarWebView.setFullscreen(ToolBarWebViewSetting.isFullscreenEnable(config));
        setBarColor(WebViewResID.titleBar, intent.getStringExtra(WebViewManager.EXTRA_KEY_TIELE_BAR_COLOR), WebViewManager.TITLE_BAR_BACKGROUND_COLOR_DEFAULT,
                intent.getFloatExtra(WebViewManager.EXTRA_KEY_TIELE_BAR_ALPHA, 1f));
        setBarColor(WebViewResID.toolbar, intent.getStringExtra(WebViewManager.EXTRA_KEY_TOOL_BAR_COLOR), WebViewManager.TOOL_BAR_BACKGROUND_COLOR_DEFAULT,
                intent.getFloatExtra(WebViewManager.EXTRA_KEY_TOOL_BAR_ALPHA, 1f));

        WebView webView = findViewById(WebViewResID.webview);
        String userAgent = intent.getStringExtra(WebViewManager.EXTRA_USER_AGENT);
        if (userAgent != null) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + userAgent);
        }
        toolBarWebView.loadUrl(url);
    }

    private void setBarColor(int id, String color, String defaultColor, float alpha) {
        View bar = findViewById(id);
        bar.setBackgroundColor(WebViewManager.parseColor(color, defaultColor));
        bar.setAlpha(alpha);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String jsPara = intent.getStringExtra(WebViewManager.EXTRA_KEY_CALLJS_CONFIG);
        if (toolBarWebView != null && jsPara != null) {
            toolBarWebView.loadUrl(String.format("javascript:msdkCall('%s')", WebViewUtils.escapeJsString(jsPara)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (toolBarWebView != null) {
            toolBarWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (toolBarWebView != null) {
            toolBarWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (toolBarWebView != null) {
            toolBarWebView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (!ToolBarWebViewSetting.isBackDisable(getIntent().getStringExtra(WebViewManager.EXTRA_KEY_WEBVIEW_CONFIG))) {
            toolBarWebView.close();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onClose() {
        WebViewUtils.callback.handlerIPCMsg(WebViewManager.MSG_A2S_WEBVIEW_CLOSED, observerId, "", seqId);
        toolBarWebView = null;
        finish();
    }

    @Override
    public boolean onJsPrompt(String message) {
        WebViewUtils.callback.handlerIPCMsg(WebViewManager.MSG_A2S_JS_RETURN, observerId, message, seqId);
        return true;
    }

    @Override
    public void onShare(String channel) {
        if ("Browser".equals(channel)) {
            ShareManager.shareToBrowser(this, toolBarWebView.getUrl());
            return;
        }
        try {
            JSONObject share = new JSONObject().put(WebViewManager.KEY_JS_CHANNEL, channel)
                    .put("title", toolBarWebView.getTitle()).put("link", toolBarWebView.getUrl());
            WebViewUtils.callback.handlerIPCMsg(WebViewManager.MSG_A2S_JS_RETURN, observerId, share.toString(), seqId);
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }
    }
}
