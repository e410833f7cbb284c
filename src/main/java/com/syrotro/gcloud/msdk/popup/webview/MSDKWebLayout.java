/*
 * Hosts a popup's web content by building a WebView inside an inflated layout and loading the one
 * HTML source chosen by the last load call. It turns page and button events into IMSDKJSCall
 * callbacks. The close and back buttons send SKIP and CANCEL, while pages send actions through a
 * JSON prompt message or through methods exposed as __wxOpenSdk, which report COMMIT. Link
 * navigations and downloads go to outside activities, never into this view. A main-frame or SSL
 * error blanks the page and shows a refresh button that repeats the last load; the host drives
 * onPause, onResume, onDestroy and removeFromParent.
 */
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

	/**
	 * Selects which of the four source fields load() reads; the other fields may keep older values
	 * but are ignored.
	 */
	private enum LoadType {
		HTML_FILE, HTML_CONTENT, HTML_ASSET, HTML_URL;

	}

	private ImageView backTv;
	private ImageView closeTv;
	private View contentView;
	private WebView webView;

	private ImageView refreshBt;
	/**
	 * Receives every button and page action; each load call replaces it, and while it is null
	 * those events are dropped.
	 */
	private IMSDKJSCall msdkJsCall;
	private String htmlUrl;
	private String htmlAsset;
	private String htmlContent;
	private File htmlFile;
	private LoadType loadType;

	/**
	 * Inflates the layout and puts the WebView into its container at full size. It then wires the
	 * three buttons and starts with all of them hidden until setWindowType shows one. The WebView
	 * is built on the application context, not the activity.
	 */
	public MSDKWebLayout(Activity act) {
		LayoutInflater inflater = act.getLayoutInflater();
		contentView = inflater.inflate(
				ResUtils.getLayoutId(act, "msdkpopup_dialog_webview_layout"),
				null);
		initWebView(act.getApplicationContext());
		RelativeLayout webView_container = contentView
				.findViewById(ResUtils.getId(act,
						"msdkpopup_webview_dialog_container"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webView_container.addView(webView, layoutParams);

		closeTv = contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_close"));
		closeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(
							IMSDKPopupWindowCallback.Action.SKIP, "");
				}
			}
		});
		backTv = contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_back"));
		backTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(
							IMSDKPopupWindowCallback.Action.CANCEL, "");
				}
			}
		});
		refreshBt = contentView.findViewById(ResUtils.getId(act,
				"msdkpopup_webview_dialog_refresh"));
		refreshBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hides itself before reloading, so it only comes back if the retry fails again.
				refreshBt.setVisibility(View.GONE);
				load();
			}
		});
		resetButtonsVisibility();
	}

	/**
	 * Stops the failing load, clears what was drawn and swaps in a blank page so no browser error
	 * page stays visible. It then shows the refresh button as the way back into load().
	 */
	private void dealWithWebError(WebView view) {
		try {
			view.stopLoading();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}

		try {
			view.clearView();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}

		view.loadUrl("about:blank");
		this.refreshBt.setVisibility(View.VISIBLE);
	}

	private void destroyWebView() {
		if (this.webView != null) {
			// Blanks the content and history before detaching and destroying the view. The field
			// is then nulled so onPause and onResume skip it.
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
		WebSettings settings = this.webView.getSettings();
		// Script must be on for the prompt channel and the __wxOpenSdk methods; onPause and
		// onResume later switch it off and back on.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(true);
		// Together with clearCache in load(), this makes each load and refresh fetch the content
		// anew.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		settings.setSavePassword(false);
		settings.setDefaultFontSize(25);
	}

	private void initWebView(Context context) {
		webView = new WebView(context);
		webView.setBackgroundColor(0);
		initViewSetting();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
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
				// Failures of subresources such as images are only logged; only a main-frame
				// failure replaces the page.
				if (request.isForMainFrame()) {
					dealWithWebError(view);
				}
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error is handled like a main-frame failure, and the page is not shown.
				dealWithWebError(view);
			}

			// Always returns true, so the WebView never follows a link itself. URLs with a system
			// scheme open with a VIEW intent; anything else is parsed as an intent URI.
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
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent2.addCategory("android.intent.category.BROWSABLE");
						// Clearing the component and selector, and adding the BROWSABLE category,
						// leaves the parsed intent to be resolved like an ordinary browsable link.
						// It does not go to a component the URI names.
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
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					JsPromptResult result) {
				// The prompt text is read as JSON such as {"action":"...","msg":"..."}. A string
				// action is mapped with Action.valueOfString, and optString passes an empty msg
				// when the key is absent. Text that is not JSON is only logged.
				if (!TextUtils.isEmpty(message)) {
					try {
						JSONObject json = new JSONObject(
								message);
						Object actionName = json.opt("action");
						if ((actionName != null)
								&& ((actionName instanceof String))
								&& (msdkJsCall != null)) {
							IMSDKPopupWindowCallback.Action action = IMSDKPopupWindowCallback.Action
									.valueOfString((String) actionName);
							msdkJsCall.onJSCall(action,
									json.optString("msg"));
						}
					} catch (JSONException e) {
						MSDKPopupLog.e("onJsPrompt, e = " + e.toString());
					}
				}

				// After the action is forwarded, the default prompt handling still runs.
				return super.onJsPrompt(view, url,
						message, defaultValue, result);
			}

			public void onProgressChanged(WebView view, int newProgress) {
			}

			public void onReceivedTitle(WebView view,
					String title) {
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			// Holds the same application context as the WebView. FLAG_ACTIVITY_NEW_TASK is added
			// below because this context is not an activity.
			final Context appContext;

			{
				this.appContext = context;
			}

			@Override
			public void onDownloadStart(String url,
					String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.appContext.startActivity(intent);
			}
		});
		// Exposes the @JavascriptInterface methods below to page script under the name
		// __wxOpenSdk.
		webView.addJavascriptInterface(this, "__wxOpenSdk");
	}

	/**
	 * Loads from whichever source loadType names, after clearing the cache. An empty string, a
	 * null value or a missing file leaves the current page as it is.
	 */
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

	/**
	 * Each load method records the callback and source, sets loadType and loads at once, so the
	 * latest call decides what refresh repeats.
	 */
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

	public void loadUrl(String url, IMSDKJSCall jsCall) {
		this.msdkJsCall = jsCall;
		this.htmlUrl = url;
		this.loadType = LoadType.HTML_URL;
		load();
	}

	/**
	 * Reports COMMIT with a JSON string; for example, onCancel("x") sends
	 * {"action":"cancel","msg":"x"}. A null msg leaves the msg key out, because JSONObject.put
	 * removes a key when given null.
	 */
	@JavascriptInterface
	public void onCancel(String msg) {
		if (msdkJsCall != null)
			try {
				JSONObject json = new JSONObject();
				json.put("action", "cancel");
				json.put("msg", msg);
				msdkJsCall.onJSCall(
						IMSDKPopupWindowCallback.Action.COMMIT,
						json.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
	}

	/**
	 * Same shape as onCancel, with the action "confirm".
	 */
	@JavascriptInterface
	public void onConfirm(String msg) {
		if (this.msdkJsCall != null)
			try {
				JSONObject json = new JSONObject();
				json.put("action", "confirm");
				json.put("msg", msg);
				this.msdkJsCall
						.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT,
								json.toString());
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
		// The page always receives an empty string.
		return "";
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
			// Script stays off while the view is paused until onResume turns it back on. After
			// onDestroy, both methods do nothing.
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}

	/**
	 * Same shape as onCancel, with the action "reject".
	 */
	@JavascriptInterface
	public void onReject(String msg) {
		if (this.msdkJsCall != null)
			try {
				JSONObject json = new JSONObject();
				json.put("action", "reject");
				json.put("msg", msg);
				this.msdkJsCall
						.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT,
								json.toString());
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

	/**
	 * Detaches the whole layout when its parent is a ViewGroup. The WebView itself stays alive
	 * until onDestroy.
	 */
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
		// Hides all buttons first, so a repeated call never leaves the earlier choice showing.
		// CAN_SKIP then shows the close button (SKIP), NO_SKIP shows the back button (CANCEL), and
		// other types show none.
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
