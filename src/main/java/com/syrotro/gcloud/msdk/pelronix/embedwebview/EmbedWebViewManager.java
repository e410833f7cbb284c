/*
 * Manages one embedded web view for the game at a time, held in a lazily created singleton.
 * openUrl closes any open view, builds a ToolBarWebView with an EmbedJsProcessor bridge and an
 * EmbedToolBarListener, shows it in a dialog or the activity, applies saved layout parameters and
 * colour, and loads the URL. Messages reach the page through callJS, and page and toolbar events
 * reach the game through webviewCallback, tagged with the observer id taken from the request. The
 * view, bridge, activity reference, background path and static layout parameters are shared state
 * that methods change on the UI thread. The listener's onClose resets that state only when the
 * closing view is still the current one.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager {


    /**
     * Keys looked up in the request's extraJson; openUrl reads the dialog flag, background colour
     * and background path through them.
     */
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile EmbedWebViewManager instance = null; // 单例实例


    /** 观察者ID */
    private int mObserverId = -1;


    /**
     * Weak so the manager does not keep the activity alive; openUrl sets it, and onClose clears it
     * when the current view closes.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Filled the first time setPosition builds layout parameters; its width and height become the
     * defaults for missing size keys.
     */
    private DisplayMetrics mDisplayMetrics;
    /** 设置webview的宽高位置 */
    private static FrameLayout.LayoutParams mFrameLayoutParams;

    /**
     * WebView管理实例
     * */
    ToolBarWebView toolBarWebView = null;
    /**
     * Path of the last background bitmap applied; setWebViewBackground skips a repeat of it, and
     * onClose resets it so a reopened view loads it again.
     */
    String backgroundImagePath;


    /**
     * JS处理实例
     * */
    private EmbedJsProcessor mJsBridge = null;


    /** 构造函数私有化 */
    private EmbedWebViewManager() {
    }

    /**
     * 获取单例类实例（懒汉式）
     *
     * @return EmbedWebViewManager —— 1个实例类对象
     */
    public static EmbedWebViewManager getInstance() {
        // Double-checked locking: the unsynchronised check avoids the lock once the instance
        // exists, and the inner check stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it to the platform
     * activity; with no activity the task is dropped and only logged.
     */
    private void runOnUIThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();

        } else if (MSDKPlatform.getActivity() != null) {
            MSDKPlatform.getActivity().runOnUiThread(runnable);

        } else {
            MSDKLog.e("", "EmbedWebView runOnUIThread failed, MSDKPlatform get Activity is null");
        }
    }


    /**
     * 发送给游戏的
     *
     * @param what          消息类型
     * @param parasJsonMsg json字符串数据字符串
     */
    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // Starts WebViewIPCActivity with the message type, JSON payload, current observer id and
        // an empty sequence id as extras; needs a non-null platform activity.
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }


    /**
     * 设置背景图片
     * */
    private void setWebViewBackground(final String imagePath) {
        MSDKLog.d("","setWebViewBackground："+imagePath);
        /** 如果设置的背景图链接为空，或者本次设置的背景和上次背景一样，不做处理 */
        if (IT.isEmpty(imagePath) || imagePath.equals(backgroundImagePath)) {
            return;
        }

        /** 否则查询背景图后设置 */
        final EmbedWebViewManager outer = this;
        // The bitmap is queried asynchronously from the thread that called openUrl, so the result
        // is applied in a later UI-thread post; if no view exists by then it is discarded.
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
                if (IT.isEmpty(bitmapHashMap)) {
                    MSDKLog.e("", "query bitmap return null, return");
                    return;
                }

                // The map is keyed by the requested path; a missing entry gives a null bitmap,
                // which is still passed to the view.
                final Bitmap bitmap = bitmapHashMap.get(imagePath);
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been closed while the bitmap was being queried.
                        if (outer.toolBarWebView == null) {
                            return;
                        }
                        outer.toolBarWebView.setWebViewBackground(bitmap);
                        // Recorded only after the bitmap is applied, so a failed query or a closed
                        // view leaves the path unset and a later call with the same path tries
                        // again.
                        backgroundImagePath = imagePath;
                    }
                });
            }

            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.e("", "query bitmap failed");
            }
        }, imagePath);
    }




    /**
     * 向游戏回调消息
     *
     * @param observerId 观察者ID
     * @param ret         json类型的返回值
     * @param seqId 业务编码
     */
    private void webviewCallback(int observerId, MSDKWebViewRet ret, String seqId) {
        try {
            // The result is serialised to JSON and sent with the current mObserverId and an empty
            // sequence id; a serialisation error is logged and the message is dropped.
            WebViewUtils.callback.embedwebviewCallback(mObserverId, ret.toJSONString(), "");

        } catch (JSONException e) {
            MSDKLog.e("", "ret convert to string err: " + e.getMessage());
        }
    }


    /** js调用 */
    public void callJS(String seqID, final String jsonJsPara) {
        MSDKLog.d(seqID, "call js:" + jsonJsPara);
        // Checked before posting and again inside the task, because the view can close between the
        // two, which sets mJsBridge to null.
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }

        final EmbedWebViewManager MyObj = this;
        final String seq = seqID;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyObj.mJsBridge == null) {
                    MSDKLog.e(seq, "EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }
                MyObj.mJsBridge.sendToJs(jsonJsPara);
            }
        });
    }

    /** 通知关闭WebView */
    public void close() {
        MSDKLog.d("", "close web view");

        // Once the view's onClose has run, the activity reference is null, so a second close does
        // nothing.
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("", "EmbedWebView is already destroyed");
            return;
        }

        final EmbedWebViewManager MyObj = this;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MyObj.toolBarWebView == null) {
                    return;
                }

                // Clears the static position so a later view does not inherit it; the view's own
                // state is reset by the listener's onClose, not here.
                mFrameLayoutParams = null;
                MyObj.toolBarWebView.close();
            }
        });
    }

    /** 将Activity结果转发给WebView */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final EmbedWebViewManager myobj = this;
         // Lets the view handle results of activities it started, such as file choosers; nothing
         // happens when no view is open.
         runOnUIThread(new Runnable() {
             @Override
             public void run() {
                 if(myobj.toolBarWebView != null){
                     myobj.toolBarWebView.onActivityResult(requestCode,resultCode,data);
                 }
             }
         });


    }



    /**
     * Closes the view like close(), but leaves any position set by setPosition in place.
     */
    public void onDestroy() {
        final EmbedWebViewManager myobj = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(myobj.toolBarWebView == null){
                    return ;
                }
                myobj.toolBarWebView.close();
            }
        });
    }

    public void onPause() {
        final EmbedWebViewManager myobj = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(myobj.toolBarWebView == null){
                    return ;
                }
                myobj.toolBarWebView.onPause();
            }
        });
    }

    /**
     * Resume goes to both the view and the JS bridge, while onPause reaches only the view and
     * onStop only the bridge.
     */
    public void onResume() {
        final EmbedWebViewManager myobj = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(myobj.toolBarWebView != null){
                    myobj.toolBarWebView.onResume();
                }
                if(myobj.mJsBridge != null){
                    myobj.mJsBridge.onResume();
                }
            }
        });
        
    }

    /**
     * Shows a toast for the share result code; unparsable JSON or no open view makes it return
     * silently.
     */
    public void onShareCallback(String retJson){
        MSDKLog.d("", "onShareCallback" + ":" + retJson);

        if(currentActivity == null || currentActivity.get() == null || toolBarWebView == null){
            return;
        }

        MSDKRet ret = null;
        try {
            ret = new MSDKRet(retJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(ret == null){
            return;

        }
        final int retCode = ret.retCode;
        final Activity activity = currentActivity.get();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.showToast(activity.getApplicationContext(), retCode);
            }
        });
    }

    public void onStop() {
        final EmbedWebViewManager myobj = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(myobj.mJsBridge != null){
                    myobj.mJsBridge.onStop();
                }
            }
        });
    }

    /**
     * 打开url
     *
     * @param wbInfo 打开的url参数及配置设置信息 {@link com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo}
     */
    public void openUrl(String seqId, final MSDKWebViewReqInfo wbInfo) {
        MSDKLog.d("", "open url start, with observerId");
        /** 1. 校验参数合法性，并日志记录 */
        if (null == wbInfo || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("", "url can not be null");
            return;
        }


        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("", "activity can not be null");
            return;
        }

        /** 注册观察者ID */
        mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);

        /** 构造弱引用 */
        if ((currentActivity == null ||
            currentActivity.get() == null ||
            currentActivity.get() != MSDKPlatform.getActivity()) && MSDKPlatform.getActivity() != null)
        {
            // Refreshes the weak reference when it is empty or points at an activity other than
            // the current platform activity.
            currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
        }

        /** 3. 在UI线程中，添加监听对象，并加载URL */
        if (currentActivity != null && currentActivity.get() != null) {

            MSDKLog.d("", "start " + String.valueOf(currentActivity.get()));

            // All view work happens in this posted task; close() inside it runs at once because it
            // posts to the same UI thread.
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /** 先关闭已经打开的WebView */
                    close();
                    // Closing in the activity clears the reference at once; the new view needs it.
                    currentActivity = new WeakReference<>(MSDKPlatform.getActivity());

                    /** 创建新的WebView */
                    toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(),
                            ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson));

                    /** 是否开启工具条 */
                    toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));

                    /** jsBridge */
                    mJsBridge = new EmbedJsProcessor(toolBarWebView);

                    /** 设置回调监听 */
                    toolBarWebView.setToolBarListener(new EmbedToolBarListener(toolBarWebView));

                    if(toolBarWebView == null) {
                        return;
                    }
                    /** 是否以对话框方式显示 */
                    boolean isWithDialog = IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG, false);
                    if(isWithDialog) {
                        MSDKLog.d("", "open with dialog");

                        // The back-key setting and full-screen setting only matter in dialog mode;
                        // activity mode passes neither.
                        boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                        /** 获取是否必须为全屏 */
                        boolean needFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                        // The request's own isFullScreen flag forces full screen even when
                        // extraJson disables it.
                        if (wbInfo.isFullScreen){
                            needFullScreen = true;
                        }

                        /** 显示WebView */
                        toolBarWebView.showWithDialog(canBackPressed, needFullScreen);
                    }
                    else {
                        MSDKLog.d("", "open in activity");
                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }

                    /** 设置WebView的布局参数 */
                    if(mFrameLayoutParams != null){
                        // close() above clears these parameters when it replaces an open view, so
                        // they apply only if setPosition was called while no view was open, for
                        // example before the first openUrl.
                        toolBarWebView.setLayoutParams(mFrameLayoutParams);
                    }

                    /** 设置WebView背景色 */
                    toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, Color.WHITE));

                    /** 载入网页 */
                    toolBarWebView.loadUrl(wbInfo.url);
                }

            });
        }

        /** 设置背景图 */
        setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, ""));
    }

    /**
     * Wraps a message from page JavaScript as message type 101 with method id 413 and forwards it
     * to the game's callback.
     */
    public void sendJsToGame(String msgJsonData){
        MSDKLog.d("", "sendJsToGame" + ":" + msgJsonData);

        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.msgType = 101;
        ret.msgJsonData = msgJsonData;
        ret.retCode = 0;
        ret.retMsg = "js call webview nativie";
        ret.methodNameID = 413;

        webviewCallback(mObserverId,ret,"");

    }

    /**
     * Builds the layout parameters on first use at full display size, then applies the position
     * JSON; missing keys default to 0 for x and y and to the display size for width and height.
     * Example: {"x":10,"y":20} on a 1080×1920 display gives margins 10 and 20 with size 1080×1920.
     */
    public void setPosition(String seqId, final String position){

        final EmbedWebViewManager outer = this;
        MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameters are static and survive between views until close() clears them,
                // so only the first call after that reads the display again.
                if(mFrameLayoutParams == null){
                    outer.mDisplayMetrics = new DisplayMetrics();
                    if (MSDKPlatform.getActivity() != null) {
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outer.mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(outer.mDisplayMetrics.widthPixels, outer.mDisplayMetrics.heightPixels);
                    }
                }
                // Both can stay null when no platform activity was available to measure the
                // display.
                if (mFrameLayoutParams != null && outer.mDisplayMetrics != null) {
                    int x = IT.getJsonInt(position, "x", 0);
                    int y = IT.getJsonInt(position, "y", 0);
                    int width = IT.getJsonInt(position, "width", outer.mDisplayMetrics.widthPixels);
                    int height = IT.getJsonInt(position, "height", outer.mDisplayMetrics.heightPixels);

                    MSDKLog.d("", "set position : " + x + ", " + y + ", " + width + ", " + height);

                    // Top-start gravity makes the margins count from the top-left corner, so x and
                    // y act as screen coordinates.
                    mFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;
                    mFrameLayoutParams.leftMargin = x;
                    mFrameLayoutParams.topMargin = y;
                    mFrameLayoutParams.width = width;
                    mFrameLayoutParams.height = height;

                    if(outer.toolBarWebView != null){
                        outer.toolBarWebView.setLayoutParams(mFrameLayoutParams);
                    }
                }
                else{
                    MSDKLog.d("","embedwebview mFrameLayoutParams initialization failed");
                }
            }
        });



    }

    /**
     * Runs on the UI thread and does nothing when no view is open.
     */
    public void setVisibility(String seqId, final boolean visibility){
        final EmbedWebViewManager outer = this;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(outer.toolBarWebView != null){
                    outer.toolBarWebView.setVisibility(visibility);
                }
            }
        });
    }


    /**
     * Receives toolbar and page events from one ToolBarWebView and turns them into game callbacks
     * or IPC messages.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener{

        final EmbedWebViewManager outer = EmbedWebViewManager.this;

        /** The view this listener belongs to: a view closed late (a dialog's dismiss) leaves a newer one alone. */
        final ToolBarWebView view;

        EmbedToolBarListener(ToolBarWebView view) {
            this.view = view;
        }

        /**
         * Tells the game with message type 100 and method id 411, even when this view has already
         * been replaced.
         */
        @Override
        public void onClose() {
            MSDKLog.d("", "event from embed tool bar, onClose");

            /** 组装数据  */
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 100;
            ret.retCode = 0;
            ret.retMsg = "close webview";
            ret.methodNameID = 411;

            /** 通知游戏 */
            webviewCallback(mObserverId, ret, "");

            /** 设置对象引用为空 */
            if (outer.toolBarWebView == view) {
                outer.toolBarWebView = null;
                outer.mJsBridge = null;

                if (outer.currentActivity != null) {
                    outer.currentActivity.clear();
                }
                outer.currentActivity = null;
                outer.backgroundImagePath = null;
            }

            // Only asks the runtime to collect the released view; collection is not guaranteed.
            System.gc();
        }

        /**
         * Returns false when no bridge exists; otherwise the bridge decides whether the prompt was
         * handled.
         */
        @Override
        public boolean onJsPrompt(String data) {
            MSDKLog.d("", "event from embed tool bar, onJsPrompt:" + data);

            if(outer.mJsBridge == null) {
                return false;
            }

            return outer.mJsBridge.processJsMessage(data);
        }

        /**
         * Reports load progress as message type 111 with method id 416, together with the view's
         * current URL.
         */
        @Override
        public void onProgress(int value) {
            if(outer.toolBarWebView == null) {
                MSDKLog.e("", "event from embed tool bar, but tool bar WebView is closed!");
                return;
            }
            MSDKLog.d("", "event from embed tool bar, onProgress:" + value);
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 111;
            ret.embedProgress = value;
            ret.embedUrl = outer.toolBarWebView.getUrl();
            ret.retCode = 0;
            ret.retMsg = "webview progress";
            ret.methodNameID = 416;
            outer.webviewCallback(outer.mObserverId, ret, "");

        }

        @Override
        public void onShare(String data) {
            MSDKLog.d("", "event from embed tool bar, onShare:" + data);
            if(outer.toolBarWebView == null) {
                MSDKLog.d("", "event from embed tool bar, share failed");
                return;
            }

            String from = data;

            int msgType = 0;
            String channel = from;
            // Moment, Qzone and Facebook map to type 102, and WeChat and QQ to type 103, with
            // Moment sent on the WeChat channel and Qzone on the QQ channel. Browser opens the URL
            // directly, and any other name keeps type 0 and is rejected below.
            switch (from) {
                case "Moment":
                    msgType = 102;
                    channel = "WeChat";
                    break;

                case "WeChat":
                    msgType = 103;
                    channel = "WeChat";
                    break;

                case "QQ":
                    msgType = 103;
                    channel = "QQ";
                    break;

                case "Qzone":
                    msgType = 102;
                    channel = "QQ";
                    break;

                case "Facebook":
                    msgType = 102;
                    channel = "Facebook";
                    break;

                case "Browser":
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), outer.toolBarWebView.getUrl());
                    return;

            }

            if (msgType == 0 || !IT.isNonEmpty(channel)) {
                MSDKLog.d("", "handleShareEvent data error");
                return;
            }

            JSONObject json = new JSONObject();
            try {
                json.put("channel", channel);
                json.put("title", outer.toolBarWebView.getTitle());
                String url = outer.toolBarWebView.getUrl();
                // Pages loaded from local files are never shared; only the title, link and
                // thumbnail of other pages are sent.
                if(url != null && url.startsWith("file://")) {
                    MSDKLog.e("", "not allow to share illegal URL begins with \"" + "file://" + "\"");
                    return;
                }
                json.put("link", url);
                json.put("type", 10001);
                json.put("thumbPath", outer.toolBarWebView.getWebViewImagePath());
                json.put("isToastShow", true);
                json.put("from_key", 2);
                // The share runs through sendMessageToGame, which starts the IPC activity with
                // this JSON and the chosen message type.
                outer.sendMessageToGame(msgType, json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
