/*
 * Builds launch requests for an in-app web page activity and reports results that come back from
 * it. openUrl either passes the URL to ShareManager for an external browser, or packs the request,
 * display settings, a JSON behaviour config from getWebViewConfig and a user-agent suffix into an
 * Intent for WebViewActivity. callJS starts the same activity carrying only a JavaScript call
 * payload. Both use the current MSDKPlatform activity as the launch context. onShareCallback
 * parses a result string into an MSDKRet and shows a toast for its code on the UI thread. The
 * public constants are the shared key names for the intent extras, the config JSON and the
 * messages.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager {
    public static final String CONFIG_KEY_IS_DEBUG = "CONFIG_KEY_IS_DEBUG";
    public static final String CONFIG_KEY_BACK_DISABLE = "CONFIG_KEY_BACK_DISABLE";
    public static final String MSDK_GAME_ID = "MSDK_GAME_ID";
    public static final String QQ_APP_ID = "QQ_APP_ID";
    public static final String WX_APP_ID = "WECHAT_APP_ID";
    public static final String TITLE_BAR_ALPHA = "WEBVIEW_TITLE_BAR_ALPHA";
    public static final String TITLE_BAR_BACKGROUND_COLOR = "WEBVIEW_TITLE_BAR_BACKGROUND_COLOR";
    public static final String LOADING_BACKGROUND_COLOR = "WEBVIEW_LOADING_BACKGROUND_COLOR";
    public static final String TOOL_BAR_ALPHA = "WEBVIEW_TOOL_BAR_ALPHA";
    public static final String TOOL_BAR_BACKGROUND_COLOR = "WEBVIEW_TOOL_BAR_BACKGROUND_COLOR";
    public static final String TITLE_BAR_BACKGROUND_COLOR_DEFAULT = "#333333";
    public static final String TOOL_BAR_BACKGROUND_COLOR_DEFAULT = "#333333"; //Web页面工具栏颜色
    public static final String CONFIG_KEY_X5_UPLOAD = "WEBVIEW_X5_UPLOAD_ANDROID";
    public static final String CONFIG_KEY_IS_FULLSCREEN = "WEBVIEW_IS_FULLSCREEN";
    public static final String CONFIG_KEY_PORTRAIT_BAR = "WEBVIEW_PORTRAIT_BAR_HIDEABLE";
    public static final String CONFIG_KEY_LANDSCAPE_BAR = "WEBVIEW_LANDSCAPE_BAR_HIDEABLE";
    public static final String CONFIG_KEY_SHARE_CHANNEL = "WEBVIEW_SHARE_CHANNEL";

    public static final String EXTRA_KEY_FROM_KEY = "from_key";
    public static final int EXTRA_KEY_FROM_JS = 1;
    public static final int EXTRA_KEY_FROM_NATIVE = 2;

    public static final int SCREEN_DIRECTION_SENSOR = 1;
    public static final int SCREEN_DIRECTION_PORTRAIT = 2;
    public static final int SCREEN_DIRECTION_LANDSCAPE = 3;
    public static final String EXTRA_KEY_CALLJS_CONFIG = "webview_calljs";
    public static final String EXTRA_KEY_OBSERVER_ID = "webview_key_observer_id";
    public static final String EXTRA_KEY_SEQ_ID = "webview_key_seq_id";
    public static final String EXTRA_KEY_SCREEN = "webview_screen";
    public static final String EXTRA_KEY_URL = "webview_url";
    public static final String EXTRA_KEY_WEBVIEW_CONFIG = "webview_config";//包含key 和对应的值
    public static final String MSDK_WEBVIEW_MODE_FLAG = "MSDK_WEBVIEW_MODE";
    public static final String EXTRA_USER_AGENT = "user_agent";
    public static final String EXTRA_KEY_LOADING_COLOR = "webview_key_loading_color";
    public static final String EXTRA_KEY_TIELE_BAR_COLOR = "webview_key_title_bar_color";
    public static final String EXTRA_KEY_TIELE_BAR_ALPHA = "webview_key_title_bar_alpha";
    public static final String EXTRA_KEY_TOOL_BAR_COLOR = "webview_key_tool_bar_color";
    public static final String EXTRA_KEY_TOOL_BAR_ALPHA = "webview_key_tool_bar_alpha";

    public static final String KEY_JS_CHANNEL = "channel";
    public static final String KEY_JS_IMGDATA = "imgData";
    public static final String KEY_JS_TOAST = "isToastShow";
    //开启全屏，沉浸模式
    public static final String KEY_JS_FULLSCREEN = "isFullScreen";

    protected static final String KEY_JS_SCREEN_ORIENTATION = "screenOrientation";
    protected static final String KEY_JS_DATA = "jsonData";
    protected static final int MSG_A2S_WEBVIEW_CLOSED = 21;
    protected static final int MSG_A2S_RECEIVE_MESSENGER = 22;
    protected static final int MSG_A2S_JS_RETURN = 23;
    protected static final int MSG_S2A_JAVA_CALL_JS = 30;
    public static final String IPC_WEBVIEW_MSG = "ipc_webview_msg";
    public static final String IPC_WEBVIEW_MSG_TYPE = "ipc_webview_msg_type";
    protected static final String KEY_JAVA_TO_JS_MSG = "java_to_js_msg";

    /**
     * Created by the first getInstance call and returned on every later call.
     */
    private static WebViewManager sInstance;

    public static WebViewManager getInstance() {
        if(sInstance == null) {
            sInstance = new WebViewManager();
        }
        return sInstance;
    }

    private WebViewManager() {
        MSDKLog.d("", "init");

    }

    /**
     * Serialises the configuration's behaviour flags into the JSON string sent under
     * EXTRA_KEY_WEBVIEW_CONFIG, then lets the request override two of them. A later put under the
     * same key replaces the earlier value, and that is how the overrides work. Example:
     * configuration.isFullScreen false with webViewReqInfo.isFullScreen true yields
     * WEBVIEW_IS_FULLSCREEN true. Configuration true with a request of false stays true, because
     * the request can only switch it on.
     */
    private String getWebViewConfig(MSDKWebViewReqInfo webViewReqInfo, WebViewConfiguration configuration) {
        JSONObject jsWebViewConfig = new JSONObject();
        try {
            jsWebViewConfig.put(CONFIG_KEY_X5_UPLOAD, configuration.x5Upload);
            jsWebViewConfig.put(CONFIG_KEY_PORTRAIT_BAR, configuration.portraitBar);
            jsWebViewConfig.put(CONFIG_KEY_LANDSCAPE_BAR, configuration.landscapeBar);
            jsWebViewConfig.put(CONFIG_KEY_IS_FULLSCREEN, configuration.isFullScreen);
            jsWebViewConfig.put(CONFIG_KEY_SHARE_CHANNEL, configuration.shareChannel);
            jsWebViewConfig.put(CONFIG_KEY_BACK_DISABLE, configuration.backDisable);
            jsWebViewConfig.put(CONFIG_KEY_IS_DEBUG, configuration.isDebug);
            // the request's full screen flag overrides the configuration
            if (webViewReqInfo.isFullScreen) {
                jsWebViewConfig.put(CONFIG_KEY_IS_FULLSCREEN, true);
            }
            //扩展字段 需要携带比较基础的共用参数的时候可以在这里扩展
            if (!IT.isEmpty(webViewReqInfo.extraJson)) {
                // A malformed extraJson throws JSONException here. The catch below keeps the keys
                // already written, so the configuration values stand and only the back-disable
                // override is lost.
                JSONObject extra = new JSONObject(webViewReqInfo.extraJson);
                if(extra.has(CONFIG_KEY_BACK_DISABLE)) {
                    // A boolean under CONFIG_KEY_BACK_DISABLE in the extra JSON replaces
                    // configuration.backDisable. org.json's getBoolean also accepts the strings
                    // "true" and "false" and throws for any other value.
                    boolean isBackEnable = extra.getBoolean(CONFIG_KEY_BACK_DISABLE);
                    jsWebViewConfig.put(CONFIG_KEY_BACK_DISABLE, isBackEnable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after an exception, holding whichever keys were added before it.
        return jsWebViewConfig.toString();

    }

    /**
     * Resolves a color string to an ARGB int, using def when color is null or empty. Example:
     * parseColor("", "#333333") parses the default and returns 0xFF333333, because a #RRGGBB
     * string gets full alpha. Any parse failure, including a bad default, is logged and yields 0,
     * which is fully transparent.
     */
    public static int parseColor(String color, String def) {
        if(color == null || color.isEmpty()) {
            color = def;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            MSDKLog.d("", e.getMessage());
        }
        return 0;
    }

    /**
     * Starts WebViewActivity with the payload under EXTRA_KEY_CALLJS_CONFIG and none of the URL or
     * display extras that openUrl sets. A payload that fails the IT.isNonEmpty check is logged and
     * dropped.
     */
    public void callJS(String seqId, String jsonJsPara) {
        if (!IT.isNonEmpty(jsonJsPara)) {
            MSDKLog.e(seqId, "jsonJsPara is null, return");
            return;
        }
        MSDKLog.d(seqId, "jsonJsPara = " + jsonJsPara);
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
        intent.putExtra(EXTRA_KEY_CALLJS_CONFIG, jsonJsPara);
        // When WebViewActivity is not declared in the manifest, the launch throws
        // ActivityNotFoundException. That is only logged, and the caller gets no error back.
        try {
            MSDKPlatform.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MSDKLog.d(seqId, "can't start WebViewActivity，Make sure you have register \"WebViewActivity\"");
        }
    }

    /**
     * Shows a toast for the retCode carried in a result string, through ShareManager.showToast.
     */
    public void onShareCallback(String webViewResult) {
        MSDKLog.d("", "onResult webViewResult = " + webViewResult);
        // The toast runs on the activity's UI thread. With no current activity, this only logs; a
        // result that cannot be parsed shows no toast.
        final Activity activity = MSDKPlatform.getActivity();
        if (null != activity) {
            MSDKRet webViewRet;
            try {
                webViewRet = new MSDKRet(webViewResult);
            } catch (JSONException e) {
                MSDKLog.e("", "webViewResult is not a result: " + e.getMessage());
                return;
            }
            activity.runOnUiThread(new Runnable() {
                final Activity finalActivity = activity;
                final MSDKRet finalWebViewResult = webViewRet;

                @Override
                public void run() {
                    ShareManager.showToast(finalActivity.getApplicationContext(), finalWebViewResult.retCode);
                }
            });
        } else {
            MSDKLog.e("", "MSDKPlatform.getActivity() return null");
        }
    }

    /**
     * Does nothing without a current MSDKPlatform activity. The browser branch returns before any
     * intent extras or configuration fields are read.
     */
    public void openUrl(String seqID, MSDKWebViewReqInfo webViewReqInfo, WebViewConfiguration configuration) {
        MSDKLog.d(seqID, "openUrl with url: " + webViewReqInfo.url + " screenType: " + webViewReqInfo.screenType +
                " isBrowser: " + webViewReqInfo.isBrowser + " isFullScreen: " + webViewReqInfo.isFullScreen +
                " isUseURLEncode: " + webViewReqInfo.isUseURLEncode + " extraJson: " + webViewReqInfo.extraJson + " " + configuration);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e(seqID, "Must execute USDKPlatform.initialize() first !!!");
            return;
        }
        //跳转到浏览器
        if (webViewReqInfo.isBrowser) {
            ShareManager.shareToBrowser(MSDKPlatform.getActivity().getApplicationContext(), webViewReqInfo.url);
            return;
        }
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
        // The extras below make up everything WebViewActivity receives: the URL and screen type,
        // observer and sequence IDs from the request and extraJson, display colors and alphas from
        // configuration, the behaviour JSON, and the user-agent suffix.
        intent.putExtra(EXTRA_KEY_URL, webViewReqInfo.url);
        intent.putExtra(EXTRA_KEY_SCREEN, webViewReqInfo.screenType);
        // The observer ID and the webview mode are read from extraJson under their own keys, with
        // -1 and an empty string passed as the fallback arguments.
        int observerId = IT.getJsonInt(webViewReqInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);
        intent.putExtra(EXTRA_KEY_OBSERVER_ID, observerId);//观察者
        intent.putExtra(EXTRA_KEY_SEQ_ID, seqID);
        intent.putExtra(MSDK_WEBVIEW_MODE_FLAG, IT.getJsonString(webViewReqInfo.extraJson, MSDK_WEBVIEW_MODE_FLAG, ""));
        //need config information to webview
        intent.putExtra(EXTRA_KEY_LOADING_COLOR, configuration.loadingColor);
        intent.putExtra(EXTRA_KEY_TIELE_BAR_COLOR, configuration.toolbarBackgroundColor);
        intent.putExtra(EXTRA_KEY_TIELE_BAR_ALPHA, configuration.titleBarAlpha);
        intent.putExtra(EXTRA_KEY_TOOL_BAR_COLOR, configuration.toolbarColor);
        intent.putExtra(EXTRA_KEY_TOOL_BAR_ALPHA, configuration.toolbarAlpha);
        intent.putExtra(EXTRA_KEY_WEBVIEW_CONFIG, getWebViewConfig(webViewReqInfo, configuration));//配置webview的行为返回键 返回事件
        //给webView拼接一下UA
        String realUserAgent = " MSDK/5.36.100.4857" +
                " mQQAppId/" + configuration.qqAppID + " mWXAppId/" + configuration.wechatAppID +
                " mGameId/" + configuration.msdkGameID;

        // The device ID goes last. A null msdkDeviceID is concatenated as the text "null".
        if (MSDKPlatform.getActivity() != null) {
            String deviceId = configuration.msdkDeviceID;
            realUserAgent = realUserAgent + " MSDKdeviceId/" + deviceId;
        }
        intent.putExtra(EXTRA_USER_AGENT, realUserAgent);

        // As in callJS, a missing activity declaration is only logged.
        try {
            MSDKPlatform.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MSDKLog.d(seqID, "can't start WebViewActivity，Make sure you have register \"WebViewActivity\"");
        }
    }
}
