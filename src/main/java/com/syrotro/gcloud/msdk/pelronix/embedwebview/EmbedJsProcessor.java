/*
 * Routes JSON messages posted by a page in the embedded web view to native actions, and sends
 * strings back into that page as JavaScript calls. processJsMessage reads a method name from the
 * message, compares it case-insensitively against known names, and dispatches to the tool-bar web
 * view, the EmbedWebViewManager singleton, or a WebViewIPCActivity started by intent. Replies go
 * through sendToJs, which builds a javascript: URL and loads it into the same web view. The
 * function a reply calls is named by the message's "Callback" field. onResume and onStop tell the
 * page when the app enters the foreground or background, and private helpers write base64 image
 * data to a file and report share results.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;
import com.syrotro.gcloud.msdk.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName EmbedJsProcessor
 * @Description webview 中网页内的消息处理定义
 */
public class EmbedJsProcessor {

	/**
	 * Default page function called by the one-argument sendToJs.
	 */
	private static final String JS_FUNCNAME = "msdkCall";

	/**
	 * The limit counts characters from String.length(), 3 * 1024 * 1024 = 3,145,728, and longer
	 * messages are rejected before any parsing.
	 */
	private static final int MAX_JS_MSG_SIZE = 1024 * 1024 * 3;

	/**
	 * Matches plain or dotted identifiers such as "cb" or "a.b_c", and rejects "1a", "a..b" or
	 * text with quotes or parentheses, so only a function name can reach the javascript: URL.
	 */
	private static final Pattern JS_FUNCNAME_PATTERN =
			Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

	/**
	 * Type codes placed in the "ipc_webview_msg_type" intent extra, and within this class only
	 * share and send are sent.
	 */
	protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
	protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
	protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
	protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
	protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
	protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
	protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
	protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
	protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;

	protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;

	// 显示进度条
	protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;

	protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;

	private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
	private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
	private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
	private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
	private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
	private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
	private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
	private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
	private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
	private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
	private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
	private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";

	private static final String JS_CALLBACK = "Callback";
	private static final String JS_PARAMKEY = "ParamKey";
	private static final String TAG_JS_METHOD = "ITOPMethod";

	private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

	/**
	 * Receives the navigation and toolbar calls and loads every reply, and while it is null
	 * sendToJs does nothing.
	 */
	private ToolBarWebView mToolBarWebView;

	EmbedJsProcessor(ToolBarWebView mToolBarWebView) {
		this.mToolBarWebView = mToolBarWebView;
	}

	/**
	 * Returns false only for an empty or oversized message or one with no method name. Every other
	 * message returns true, including an unknown name or a JSON failure in the share or send
	 * branch, which both fall through to the last return.
	 */
	public boolean processJsMessage(String jsonMessage) {
		if (IT.isEmpty(jsonMessage)) {
			MSDKLog.d("", "jsonMessage is empty");
			return false;
		}
		if(jsonMessage.length() > MAX_JS_MSG_SIZE) {
			MSDKLog.d("", "js content size should < 3M");
			return false;
		}

		MSDKLog.d("", "jsonMessage = " + jsonMessage);
		// "ITOPMethod" wins, and "MsdkMethod" is read only when the first key is missing or empty.
		String js_method = IT.getJsonString(jsonMessage, TAG_JS_METHOD, "");
		if(IT.isEmpty(js_method)){
			js_method = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK, "");
		}
		if(IT.isEmpty(js_method)){
			return false;
		}
		String paramKey = IT.getJsonString(jsonMessage, JS_PARAMKEY, "");
		String callback = IT.getJsonString(jsonMessage, JS_CALLBACK, "");

		// close webview
		if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(js_method)) {
			closeWebview(paramKey, callback);
			return true;
		} else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(js_method)) {
			try {
				// The message is parsed again and gains "from_key": 1, and the whole object
				// travels as one string extra.
				JSONObject jsonObject = new JSONObject(jsonMessage);
				jsonObject.put("from_key", 1);
				this.processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsonObject.toString());
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(js_method)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonMessage);
				jsonObject.put("from_key", 1);
				this.processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsonObject.toString());
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(js_method)) {
			// The raw message text is handed on unchanged.
			EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
			return true;
		} else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(js_method)) {
			mToolBarWebView.goBack();
			return true;
		} else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(js_method)) {
			mToolBarWebView.goForward();
			return true;
		} else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(js_method)) {
			GetNetworkType(paramKey, callback);
			return true;
		} else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(js_method)) {
			// The toolbar state is the inverse of the flag, so a missing "isFullScreen" reads as
			// false and leaves the toolbar enabled.
			mToolBarWebView.setToolBarEnable(!IT.getJsonBoolean(jsonMessage, "isFullScreen", false));
			return true;
		} else if (JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(js_method)) {
			EmbedWebViewManager.getInstance().setPosition("",jsonMessage);
			return true;
		} else {
			MSDKLog.e("", "can not find cmd");
		}

		// Reached by unknown method names and by JSON exceptions in the share and send branches.
		return true;
	}

	public void sendToJs(String para) {
		this.sendToJs(JS_FUNCNAME, para);
	}

	/**
	 * Checks run in order: null view, empty name, then the name pattern. A message without a
	 * "Callback" key gives an empty name here, so closeWebview and GetNetworkType send no reply
	 * for it.
	 */
	public void sendToJs(String method, String para) {
		if(mToolBarWebView == null){
			return;
		}
		if (TextUtils.isEmpty(method)) {
			MSDKLog.d("", "sendToJs funcName is empty");
			return;
		}
		if (!JS_FUNCNAME_PATTERN.matcher(method).matches()) {
			MSDKLog.e("", "sendToJs funcName is invalid");
			return;
		}
		// The name and the argument become a call with one string argument. For example, method
		// "msdkCall" and para "2" give "javascript:msdkCall('2')". The para text goes between the
		// single quotes with quotes, backslashes and line breaks escaped.
		String sCmd = String.format("javascript:%s('%s')", method, WebViewUtils.escapeJsString(para));
		MSDKLog.d("", sCmd);
		mToolBarWebView.loadUrl(sCmd);
	}

	public void onResume() {

		// An empty argument yields "javascript:OnEnterForeground('')".
		this.sendToJs("OnEnterForeground", "");
	}

	public void onStop() {
		this.sendToJs("OnEnterBackground", "");
	}

	/**
	 * 关闭 WebView
	 */
	private void closeWebview(String mobileMsgText, String funName) {
		MSDKLog.d("", "Close embed WebView from js");
		// The reply is queued to the page before the manager closes the view.
		sendToJs(funName,"");
		EmbedWebViewManager.getInstance().close();
	}

	/**
	 * 转换图片格式为打开或者分享可以类型
	 */
	private String getJsImgDataPath(String validate) {
		if (TextUtils.isEmpty(validate)) {
			MSDKLog.e("", "data is empty");
			return "";
		}
		MSDKLog.d("", "imgData length is " + validate.length());
		FileUtils fileUtil = new FileUtils();
		File appDirMSDK = new File(fileUtil.filePathForMSDK(false), "msdk_webview");
		MSDKLog.e("", "file:" + appDirMSDK.getAbsolutePath());
		// an existing directory must be cleared first
		if (appDirMSDK.exists() && appDirMSDK.isDirectory() && !fileUtil.deleteDir(appDirMSDK)) {
			MSDKLog.e("", "create sdcard file error");
			return "";
		}
		appDirMSDK.mkdirs();

		String fileName;
		// The type is found by a substring anywhere in the text, and anything not PNG is named
		// .jpg.
		if (validate.indexOf("image/png") != -1) {
			fileName = "thumb" + System.currentTimeMillis() + ".png";
		} else if (validate.indexOf("image/jpeg") != -1) {
			fileName = "thumb" + System.currentTimeMillis() + ".jpg";
		} else {
			fileName = "thumb" + System.currentTimeMillis() + ".jpg";
		}
		File file = new File(appDirMSDK, fileName);
		MSDKLog.d("", "file name:" + file.getAbsolutePath());
		if (file.exists()) {
			file.delete();
		}
		String filePath = "";
		FileOutputStream fos = null;
		try {
			// A malformed base64 payload makes Base64.decode throw IllegalArgumentException, which
			// the catch below logs, leaving filePath as "" even though the file was created.
			file.createNewFile();
			fos = new FileOutputStream(file);
			int pos = validate.indexOf("base64,");
			if (pos != -1) {
				String newStr = validate.substring(pos + "base64,".length());
				fos.write(Base64.decode(newStr, Base64.DEFAULT));
			} else {
				fos.write(Base64.decode(validate, Base64.DEFAULT));
			}

			filePath = file.getAbsolutePath();
		} catch (Exception ex) {
			MSDKLog.e("", ex.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				MSDKLog.e("", ex.getMessage());
			}
		}
		return filePath;
	}

	/**
	 * When isALL is true, shows a toast for retCode on the UI thread, because toasts must be shown
	 * there. When it is false, stamps methodNameID and passes the result's string form to the
	 * shared WebViewUtils callback.
	 */
	private void show_text(boolean isALL, MSDKWebViewRet msdkWebViewRet) {
		if (isALL) {
			Activity activity = MSDKPlatform.getActivity();
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareManager.showToast(activity.getApplicationContext(), msdkWebViewRet.retCode);
					}
				});
			}else{
				MSDKLog.e("", "MSDKPlatform.getActivity() return null");
			}
		} else {
			MSDKLog.d("", "WebViewIPCActivity onJniResult:" + msdkWebViewRet.toString());
			msdkWebViewRet.methodNameID = 414;
			WebViewUtils.callback.embedwebviewCallback(401, msdkWebViewRet.toString(), "");
		}
	}

	/**
	 * Starts WebViewIPCActivity from the current platform activity with the message type and JSON.
	 * The observer id is fixed at 0 and the sequence id is empty.
	 */
	private void processWebViewShare(int webview_msg, String webview_parajson) {
		MSDKLog.d("", "what = " + webview_msg + ", parasJsonMsg = " + webview_parajson);
		Intent startIntent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
		startIntent.putExtra("ipc_webview_msg_type", webview_msg);
		startIntent.putExtra("ipc_webview_msg", webview_parajson);
		startIntent.putExtra("webview_key_observer_id", 0);
		startIntent.putExtra("webview_key_seq_id", "");
		MSDKPlatform.getActivity().startActivity(startIntent);
	}

	private void GetNetworkType(String jsonMessage, String funName) {
		// The integer is sent as text, so a type of 2 with callback "cb" loads
		// "javascript:cb('2')".
		int networkType = EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
		sendToJs(funName,"" + networkType);
	}
}
