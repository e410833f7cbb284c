package com.syrotro.gcloud.msdk.popup.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.io.File;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebLayout implements IMSDKDialogLayout {
	private final static String TAG = "MSDKWebDialog";

	private enum LoadType {
		HTML_FILE, HTML_CONTENT, HTML_ASSET, HTML_URL;

	}

	private ImageView backTv;
	private ImageView closeTv;
	private View contentView;
	private WebView webView;

	private ImageView refreshBt;
	private IMSDKJSCall msdkJsCall;
	private String htmlUrl;
	private String htmlAsset;
	private String htmlContent;
	private File htmlFile;
	private LoadType loadType;

	public MSDKWebLayout(Activity act) {
		LayoutInflater inflater = act.getLayoutInflater();
		contentView = inflater.inflate(
				ResUtils.getLayoutId(act, "msdkpopup_dialog_webview_layout"),
				null);
		initWebView(act.getApplicationContext());
		RelativeLayout webView_container = (RelativeLayout) contentView
				.findViewById(ResUtils.getId(act,
						"msdkpopup_webview_dialog_container"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webView_container.addView(webView, layoutParams);

		closeTv = (ImageView) contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_close"));
		closeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(
							IMSDKPopupWindowCallback.Action.SKIP, "");
				}
			}
		});
		backTv = (ImageView) contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_back"));
		backTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(
							IMSDKPopupWindowCallback.Action.CANCEL, "");
				}
			}
		});
		refreshBt = (ImageView) contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_refresh"));
		refreshBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				refreshBt.setVisibility(View.GONE);
				load();
			}
		});
		resetButtonsVisibility();
	}

	private void dealWithWebError(WebView paramWebView) {
		try {
			paramWebView.stopLoading();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}

		try {
			paramWebView.clearView();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}

		paramWebView.loadUrl("about:blank");
		this.refreshBt.setVisibility(View.VISIBLE);
	}

	private void destroyWebView() {
		if (this.webView != null) {
			this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			this.webView.clearHistory();
			ViewGroup parent = ((ViewGroup) this.webView.getParent());
			parent.removeView(this.webView);
			this.webView.destroy();
			this.webView = null;
		}
	}

	private void initViewSetting() {
		WebSettings locals = this.webView.getSettings();
		locals.setJavaScriptEnabled(true);
		locals.setPluginState(WebSettings.PluginState.ON);
		locals.setUseWideViewPort(true);
		locals.setLoadWithOverviewMode(true);
		locals.setSupportZoom(false);
		locals.setBuiltInZoomControls(false);
		locals.setDisplayZoomControls(true);
		locals.setCacheMode(WebSettings.LOAD_NO_CACHE);
		locals.setAppCacheEnabled(false);
		locals.setAllowFileAccess(true);
		locals.setJavaScriptCanOpenWindowsAutomatically(true);
		locals.setLoadsImagesAutomatically(true);
		locals.setDefaultTextEncodingName("utf-8");
		locals.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		locals.setSavePassword(false);
		locals.setDefaultFontSize(25);
	}

	private void initWebView(Context context) {
		webView = new WebView(context);
		webView.setBackgroundColor(0);
		initViewSetting();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}

			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				super.onPageStarted(webView, s, bitmap);
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				String format = "onReceivedError, requestUrl = %s, error = [code: %d, desc: %s]";
				Object[] args = { request.getUrl().toString(),
						error.getErrorCode(),
						error.getDescription().toString() };
				String errorMsg = String.format(format, args);
				MSDKPopupLog.e(errorMsg);
				if (request.isForMainFrame()) {
					dealWithWebError(view);
				}
			}

			public void onReceivedSslError(WebView paramWebView,
					SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
				dealWithWebError(paramWebView);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CommonUtils.isSystemScheme(url)) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					webView.getContext().startActivity(intent);
				} else {
					try {
						Intent intent2 = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent2.setFlags(0x30000000);
						intent2.addCategory("android.intent.category.BROWSABLE");
						intent2.setComponent(null);
						intent2.setSelector(null);
						webView.getContext().startActivity(intent2);
					} catch (URISyntaxException | ActivityNotFoundException e) {
						MSDKPopupLog.e(TAG,
								"shouldOverrideUrlLoading, error: "
										+ e.toString());
						return true;
					}
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsPrompt(WebView paramWebView, String paramString1,
					String paramString2, String paramString3,
					JsPromptResult paramJsPromptResult) {
				if (!TextUtils.isEmpty(paramString2)) {
					try {
						JSONObject localJSONObject = new JSONObject(
								paramString2);
						Object localObject = localJSONObject.opt("action");
						if ((localObject != null)
								&& ((localObject instanceof String))
								&& (msdkJsCall != null)) {
							IMSDKPopupWindowCallback.Action localAction = IMSDKPopupWindowCallback.Action
									.valueOfString((String) localObject);
							msdkJsCall.onJSCall(localAction,
									localJSONObject.optString("msg"));
						}
					} catch (JSONException e) {
						MSDKPopupLog.e("onJsPrompt, e = " + e.toString());
					}
				}

				return super.onJsPrompt(paramWebView, paramString1,
						paramString2, paramString3, paramJsPromptResult);
			}

			public void onProgressChanged(WebView paramWebView, int paramInt) {
			}

			public void onReceivedTitle(WebView paramWebView,
					String paramString) {
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			final Context appContext;

			{
				this.appContext = context;
			}

			@Override
			public void onDownloadStart(String paramString1,
					String paramString2, String paramString3,
					String paramString4, long paramLong) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(paramString1));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.appContext.startActivity(intent);
			}
		});
		webView.addJavascriptInterface(this, "__wxOpenSdk");
	}

	private void load() {
		webView.clearCache(true);
		switch (loadType) {
		case HTML_URL:
			if (!TextUtils.isEmpty(htmlUrl)) {
				this.webView.loadUrl(htmlUrl);
			}
			break;
		case HTML_ASSET:
			if (!TextUtils.isEmpty(htmlAsset)) {
				String url = "file:///android_asset/" + htmlAsset;
				this.webView.loadUrl(url);
			}
			break;
		case HTML_FILE:
			if (htmlFile != null && htmlFile.exists()) {
				String url = "file://" + htmlFile.getAbsolutePath();
				this.webView.loadUrl(url);
			}
			break;
		case HTML_CONTENT:
			if (!TextUtils.isEmpty(htmlContent)) {
				this.webView.loadDataWithBaseURL(null, htmlContent,
						"text/html", "utf-8", null);
			}
			break;
		default:
			break;
		}
	}

	private void resetButtonsVisibility() {
		this.closeTv.setVisibility(View.GONE);
		this.backTv.setVisibility(View.GONE);
		this.refreshBt.setVisibility(View.GONE);
	}

	public View getLayout() {
		return contentView;
	}

	public void loadFromAssets(String assetPath, IMSDKJSCall jsCall) {
		this.msdkJsCall = jsCall;
		this.htmlAsset = assetPath;
		this.loadType = LoadType.HTML_ASSET;
		load();
	}

	public void loadHtml(File htmlFile, IMSDKJSCall jsCall) {
		this.msdkJsCall = jsCall;
		this.htmlFile = htmlFile;
		this.loadType = LoadType.HTML_FILE;
		load();
	}

	public void loadHtml(String content, IMSDKJSCall jsCall) {
		this.msdkJsCall = jsCall;
		this.htmlContent = content;
		this.loadType = LoadType.HTML_CONTENT;
		load();
	}

	public void loadUrl(String paramString, IMSDKJSCall jsCall) {
		this.msdkJsCall = jsCall;
		this.htmlUrl = paramString;
		this.loadType = LoadType.HTML_URL;
		load();
	}

	@JavascriptInterface
	public void onCancel(String paramString) {
		if (msdkJsCall != null)
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("action", "cancel");
				localJSONObject.put("msg", paramString);
				msdkJsCall.onJSCall(
						IMSDKPopupWindowCallback.Action.COMMIT,
						localJSONObject.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
	}

	@JavascriptInterface
	public void onConfirm(String paramString) {
		if (this.msdkJsCall != null)
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("action", "confirm");
				localJSONObject.put("msg", paramString);
				this.msdkJsCall
						.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT,
								localJSONObject.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
	}

	@Override
	public void onDestroy() {
		destroyWebView();
	}

	@JavascriptInterface
	public String onGetWording() {
		return "";
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}

	@JavascriptInterface
	public void onReject(String paramString) {
		if (this.msdkJsCall != null)
			try {
				JSONObject localJSONObject = new JSONObject();
				localJSONObject.put("action", "reject");
				localJSONObject.put("msg", paramString);
				this.msdkJsCall
						.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT,
								localJSONObject.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.onResume();
			webView.getSettings().setJavaScriptEnabled(true);
		}

	}

	@Override
	public void removeFromParent() {
		if (this.contentView != null) {
			ViewParent parent = this.contentView.getParent();
			if ((parent != null) && ((parent instanceof ViewGroup))) {
				((ViewGroup) parent).removeView(this.contentView);
			}
		}
	}

	public void setWindowType(MSDKPopupConfig.WindowType type) {
		resetButtonsVisibility();
		switch (type) {
		case CAN_SKIP:
			closeTv.setVisibility(View.VISIBLE);
			break;
		case NO_SKIP:
			backTv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

}
