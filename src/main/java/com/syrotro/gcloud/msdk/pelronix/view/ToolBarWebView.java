/*
 * A WebView with a title bar, a navigation toolbar, a share panel and a loading overlay, all built
 * from one inflated layout inside a FrameLayout that is placed either into an activity's content
 * view or into a full-window dialog. Page events from the chrome and view clients drive the
 * toolbar state, the page title, the listener callbacks and file uploads. The host must forward
 * onActivityResult, onPause and onResume here and call close when done. mWindow starts as the
 * activity window and switches to the dialog window once showWithDialog runs, so setFullscreen
 * follows that switch.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.webview.JsProcessor;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewCommonUtil;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewResID;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Acts as the click listener for every clickable toolbar button, and dispatches by view id in
 * onClick.
 */
public class ToolBarWebView implements View.OnClickListener {

	/**
	 * Request code shared by both file chooser launches and checked again in onActivityResult.
	 */
	private static final int REQUESTCODE_FILECHOOSER = 1;

	/**
	 * Used by setWebViewBackgroundColor when the caller passes the invalid marker.
	 */
	private static final int WEBVIEW_BACKGROUND_COLOR_DEFAULT = 0xE6FFFFFF;

	/**
	 * Because -1 is the same int as 0xFFFFFFFF, passing that exact color also falls back to the
	 * default.
	 */
	private static final int WEBVIEW_BACKGROUND_COLOR_INVALID = -1;

	private ImageButton mBackUnclickableBtn;

	private ImageButton mBackBtn;

	private ImageButton mForwardUnclickableBtn;

	private ImageButton mForwardBtn;

	private ImageButton mRefreshBtn;

	private ImageButton mStopBtn;

	private ImageButton mReturnAppBtn;

    private ImageButton mMoreBtn;

    private ImageButton mLandMoreBtn;

    private ImageButton mOpenBrowserBtn;

	private LoadingView mLoadingView;

	private FrameLayout mContainer;

	private WebView mWebView;

	private TextView mWebTitle;

	/**
	 * Pending single-file upload callback; openFileChooser resolves any earlier one with null
	 * before replacing it, so at most one is held.
	 */
	private ValueCallback<Uri> uploadFile;

	/**
	 * Pending multi-file upload callback, handled the same way by onShowFileChooser and cleared
	 * after onActivityResult delivers to it.
	 */
	private ValueCallback<Uri[]> uploadFileArray;

	private ComponentCallback mComponentCallback;

	Activity mActivity;

	private Dialog webViewDialog = null;

    private String mShareChannels = "";

    private ShareView mShareView;

	private Window mWindow;

	/**
	 * Non-null while a page's full-screen custom view is attached; the dialog back key and the
	 * back button check it to hide that view before navigating.
	 */
	View mCustomView;

	public void setFullscreen(boolean fullscreen) {
		MSDKLog.d("", "set fullscreen:" + fullscreen);

		// mWindow is null only if the activity returned no window; without it no flag can be
		// changed.
		if (mWindow == null) {
			MSDKLog.e("", "fullscreen failed");
			return;
		}

		if (fullscreen) {
			// The flag is added or cleared only when the device supports system full screen;
			// otherwise the call changes nothing.
			if (WebViewCommonUtil.isSystemFullScreenSupport(mActivity)) {
				mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			if (WebViewCommonUtil.isSystemFullScreenSupport(mActivity)) {
				mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * 构造ToolBarWebView
	 *
	 * @param activity
	 */
	public ToolBarWebView(Activity activity, String shareChannels, boolean x5Setting, boolean isHandShow, boolean isLandShow) {
		// Created before the resource check, so it exists even on the early return below.
		mComponentCallback = new ComponentCallback();
        mShareChannels = shareChannels;
		MSDKLog.d("", "ToolBar WebView start");

		mActivity = activity;
		mWindow = activity.getWindow();

		// Resolves layout and view ids from the activity's resources; a zero layout id means
		// lookup failed, and the constructor then returns before any view, client or callback is
		// set up.
		WebViewResID.init(mActivity);

		// Initiation failed,return
		if (WebViewResID.layout_webview_activity == 0x00) {
			MSDKLog.e("", "WebViewResID.layout_webview_activity == 0x00");
			return;
		}

		initView();
		initEvent();

		ToolBarWebViewSetting.initX5WebViewSetting(mWebView, x5Setting);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(new WebViewXClient());

		// isHandShow governs both the title bar and the portrait toolbar, while isLandShow governs
		// the landscape toolbar only.
		mToolBarView.setTitleBarHideable(isHandShow);
		mToolBarView.setToolBarPortraitHideable(isHandShow);
		mToolBarView.setToolBarLandscapeHideable(isLandShow);

		// Registered on the Application so configuration changes reach showToolBar; close
		// unregisters it.
		mActivity.getApplication().registerComponentCallbacks(mComponentCallback);

	}

	/**
	 * Each direction has a pair of buttons and exactly one of each pair is visible: the active one
	 * when history allows the move, otherwise the unclickable one.
	 */
	private void checkBackForwardBtnState() {
		if (mWebView.canGoForward()) {
			mForwardBtn.setVisibility(View.VISIBLE);
			mForwardUnclickableBtn.setVisibility(View.GONE);
		} else {
			mForwardBtn.setVisibility(View.GONE);
			mForwardUnclickableBtn.setVisibility(View.VISIBLE);
		}

		if (mWebView.canGoBack()) {
			mBackBtn.setVisibility(View.VISIBLE);
			mBackUnclickableBtn.setVisibility(View.GONE);
		} else {
			mBackBtn.setVisibility(View.GONE);
			mBackUnclickableBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The unclickable buttons get no listener, so tapping them does nothing.
	 */
	private void initEvent() {
		mRefreshBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mForwardBtn.setOnClickListener(this);
        mLandMoreBtn.setOnClickListener(this);
		mReturnAppBtn.setOnClickListener(this);
        mOpenBrowserBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);

        // mToolBarListener is still null here during construction; setToolBarListener passes the
        // real listener to the share view later.
        mShareView.setShareListener(mToolBarListener);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = mWebView.getHitTestResult();

				// A long press on an image or an image link hands the image URL to the downloader
				// and consumes the event; any other target returns false so the default long-press
				// handling runs.
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					String url = result.getExtra();
					ToolBarWebViewSetting.downloadUrlImage(mActivity, url);
					return true;
				}
				return false;
			}
		});
	}

	private void initView() {

		mContainer = new FrameLayout(mActivity);
		// attachToRoot is true, so the layout becomes the child of mContainer and mContainer is
		// the single view that gets shown, hidden or detached.
		LayoutInflater.from(mActivity).inflate(
				WebViewResID.layout_webview_activity, mContainer, true);

		mWebView = mContainer.findViewById(WebViewResID.webview);
		mWebTitle = mContainer.findViewById(WebViewResID.webTitle);

		RelativeLayout titleView = mContainer
				.findViewById(WebViewResID.titleBar);
		LinearLayout toolbarView = mContainer
				.findViewById(WebViewResID.toolbar);

		mRefreshBtn = mContainer
				.findViewById(WebViewResID.refresh);
		mStopBtn = mContainer.findViewById(WebViewResID.stop);
		mBackBtn = mContainer.findViewById(WebViewResID.back);
		mBackUnclickableBtn = mContainer
				.findViewById(WebViewResID.backUnclickable);
		mForwardBtn = mContainer
				.findViewById(WebViewResID.forward);
		mForwardUnclickableBtn = mContainer
				.findViewById(WebViewResID.forwardUnclickable);

        mLandMoreBtn = mContainer.findViewById(WebViewResID.land_more);
		mReturnAppBtn = mContainer.findViewById(WebViewResID.return_app);
        mOpenBrowserBtn = mContainer.findViewById(WebViewResID.openByBrowser);
        mMoreBtn = mContainer.findViewById(WebViewResID.more);

		mToolBarView = new ToolBarAmin(titleView, toolbarView, mWebView);

        mShareView = new ShareView(mActivity, mShareChannels);

		String color;
		color = ToolBarWebViewSetting.getLoadingBackgroundColor();
		// The loading overlay exists only when a background color is configured; it is started at
		// once and cancelled in onPageFinished or onJsPrompt.
		if (color != null && color.length() > 0) {
			mLoadingView = new LoadingView(mActivity, color);
			mLoadingView.addViewToGroup((ViewGroup) mContainer
					.findViewById(WebViewResID.playout));
			LoadingView.start();
		} else {
			MSDKLog.d("", "no set loading background hex color");
		}
		// Applies the layout for the orientation in effect at construction; later changes arrive
		// through ComponentCallback.
		showToolBar(mActivity.getResources().getConfiguration().orientation);

    }

	private ToolBarAmin mToolBarView;

	public void setToolBarEnable(boolean enable) {
		mToolBarView.setToolBarEnable(enable);
	}

	private ToolBarListener mToolBarListener;

	/**
	 * Also forwards the listener to the share view, which otherwise still holds the null set
	 * during initEvent.
	 */
	public void setToolBarListener(ToolBarListener listener) {
		this.mToolBarListener = listener;

        mShareView.setShareListener(mToolBarListener);
	}

	/**
	 * onShare, used by the open-in-browser button, is inherited from ShareView.ShareListener.
	 */
	public interface ToolBarListener extends ShareView.ShareListener {
		void onProgress(int pregress);
		void onClose();
		boolean onJsPrompt(String url);
	}

	/**
	 * Switches the toolbar from the stop button to the refresh button; each guard skips a
	 * setVisibility call when the view is already in that state.
	 */
	private void refreshUIAfterStop(){
		if(mStopBtn.getVisibility() != View.GONE)
			mStopBtn.setVisibility(View.GONE);
		if(mRefreshBtn.getVisibility() != View.VISIBLE)
			mRefreshBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by the constructor, the dialog back key and onClick, which calls onHideCustomView on
	 * it directly.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			String url = "";
			if(view!=null&&view.getUrl()!=null){
				url = view.getUrl();
			}
			MSDKLog.d("", "progress:" + progress + " url:"+url);
			// The listener receives every progress value; the toolbar is only updated once
			// progress reaches 100.
			if (mToolBarListener != null) {
				mToolBarListener.onProgress(progress);
			}
			if(progress >= 100){
				checkBackForwardBtnState();
				refreshUIAfterStop();
			}
		}

		// 设置 webview 的标题 set the title
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mWebTitle.setText(title);
		}

		// Without a listener both checks are skipped and the default prompt handling runs. With
		// one, an app-install query answered by JsProcessor is returned as the text "true" or
		// "false"; otherwise a message the listener accepts is confirmed with no value.
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			LoadingView.cancel();
			if (mToolBarListener != null) {
				//Check JsPromote for appInstall
				Boolean ret = JsProcessor.isAppInstall(mActivity, message);
				if(ret != null){
					result.confirm(String.valueOf(ret.booleanValue()));
					return true;
				}

				//Check JsPromote for others
				if(mToolBarListener.onJsPrompt(message)){
					result.confirm();
					return true;
				}

			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// Saved by onShowCustomView and restored by onHideCustomView.
		private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
		private int mOriginalOrientation;
		private int mOriginalSystemUiVisibility = 0;

		// If a custom view is already shown, it is hidden and the new request is answered as
		// hidden at once instead of being shown. Otherwise the view is added full size to the
		// window's decor view with immersive system UI flags, and the orientation is forced to
		// sensor landscape after the previous values are saved.
		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			MSDKLog.d("", "onShowCustomView");
			if (mCustomView != null) {
				onHideCustomView();
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
            mCustomView.setBackgroundColor(Color.BLACK);
			mCustomViewCallback = callback;
			if(mWindow != null){
				mOriginalSystemUiVisibility = mWindow.getDecorView().getSystemUiVisibility();
	            ((ViewGroup) mWindow.getDecorView()).addView(mCustomView,
	                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	            mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
			}

			mOriginalOrientation = mActivity.getRequestedOrientation();
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Reverses onShowCustomView: restores the saved system UI flags, detaches the view,
		// restores the saved orientation and tells the page the view is gone.
		@Override
		public void onHideCustomView() {
			MSDKLog.d("", "onHideCustomView");
			if(mWindow != null){
				mWindow.getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);

				((ViewGroup) mWindow.getDecorView()).removeView(mCustomView);
				mCustomView = null;
			}
			mActivity.setRequestedOrientation(mOriginalOrientation);
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
		}

		// A still pending callback gets null first so the earlier request is not left waiting. The
		// chooser offers any openable content type; if no activity can handle it the error is only
		// printed and the new callback stays pending.
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			MSDKLog.d("", "onShowFileChooser");
			if (uploadFileArray != null) {
				uploadFileArray.onReceiveValue(null);
			}
			uploadFileArray = filePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			try {
				mActivity.startActivityForResult(Intent.createChooser(intent,
						mActivity.getResources().getString(
								WebViewResID.str_upload_file_title)),
						REQUESTCODE_FILECHOOSER);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		/** Set Upload file. **/
		@Override
		public void openFileChooser(ValueCallback<Uri> valueCb,
				String acceptType, String capture) {
			MSDKLog.d("", "openFileChooser " + acceptType + " " + capture);
			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
			}
			uploadFile = valueCb;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			try {
				mActivity.startActivityForResult(Intent.createChooser(intent,
						mActivity.getResources().getString(WebViewResID.str_upload_file_title)),REQUESTCODE_FILECHOOSER);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	class WebViewXClient extends WebViewClient {
		WebViewXClient() {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MSDKLog.d("", "loading url:" + url);
            if(!url.contains("://"))    {
                MSDKLog.e("", "url format error");
                return false;
            }else if(!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("file") && !url.startsWith("ftp")){
                try {
                    Intent intent;
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mActivity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    MSDKLog.e("", e.getMessage());
                }
            }

			return false;
		}

		// 网页加载完成 Web page loading completed
		@Override
		public void onPageFinished(WebView view, String url) {
			LoadingView.cancel();
			super.onPageFinished(view, url);
			MSDKLog.d("", "onPageFinished");
		}

		// 网页开始加载 Page start loading
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MSDKLog.d("", "onPageStarted");
		}

	}

	/**
	 * The chooser is started from mActivity, so its result arrives there; the host passes it here
	 * for delivery to the pending callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MSDKLog.d("", "WebViewActivity onActivityResult, requestCode = "
				+ requestCode + ", resultCode = " + resultCode);

		Uri result = null;
		// RESULT_OK with the chooser code: the multi-file callback, if pending, gets a one-element
		// array with the returned URI (or null when there is no data) and is cleared; otherwise
		// the single-file callback gets the URI and is cleared below. RESULT_CANCELED gives null
		// to both pending callbacks. Any other code or request leaves the pending callbacks as
		// they are.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUESTCODE_FILECHOOSER:
				if (uploadFileArray != null) {

					Uri[] uploadFileArrayResult = null;

					if (data == null) {
						uploadFileArrayResult = null;
					} else {
						uploadFileArrayResult = new Uri[] { data.getData() };
					}
					uploadFileArray.onReceiveValue(uploadFileArrayResult);
					uploadFileArray = null;
					return;
				} else if (uploadFile != null) {
					result = data == null ? null : data.getData();
					uploadFile.onReceiveValue(result);
				} else {
					return;
				}
				break;
			default:
				return;
			}
			break;
		case Activity.RESULT_CANCELED:
			if (uploadFileArray != null) {
				uploadFileArray.onReceiveValue(null);
				uploadFileArray = null;
			}

			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
			} else {
				return;
			}
			break;
		default:
			return;
		}

		uploadFile = null;
	}

	/**
	 * Posts to the UI thread, so it may be called from any thread; the change happens later, not
	 * before this returns.
	 */
	public void setVisibility(final boolean visibility) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mContainer == null) {
					MSDKLog.e("", "mWebview is null!!!");
					return;
				}
				mContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (mContainer != null) {
			mContainer.setLayoutParams(params);
		}
	}

	public void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			MSDKLog.e("", "There is no back page");
		}
	}

	public void goForward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		} else {
			MSDKLog.e("", "There is no forward page");
		}
	}

	public String getUrl() {
		return mWebView.getUrl();
	}

	public String getTitle() {
		return mWebView.getTitle();
	}

	/**
	 * Empty URLs are rejected with a log instead of being passed to the WebView.
	 */
	public void loadUrl(String url) {
		if (IT.isEmpty(url)) {
			MSDKLog.e("", "url should not empty");
			return;
		}

		MSDKLog.d("", "WebView load url:" + url);

		mWebView.loadUrl(url);
	}

	/**
	 * Captures the current WebView drawing as a bitmap file and returns its absolute path, or ""
	 * when no drawing cache is available.
	 */
	public String getWebViewImagePath() {
		mWebView.setDrawingCacheEnabled(true);
		Bitmap bm = mWebView.getDrawingCache();

		if(bm == null)
			return "";

		File imgFile = IT.saveBitmapToLocal(mActivity, bm,
						          "webview_capture", "capture", 1);

		String imgPath = imgFile.getAbsolutePath();
		// Only marks the file for deletion when the JVM exits; the path stays valid for the caller
		// until then.
		imgFile.deleteOnExit();
		mWebView.setDrawingCacheEnabled(false);
		MSDKLog.d("", "the path of capture image : " + imgPath);
		return imgPath;
	}

	/**
	 * Reports whether the container is attached to any parent, whether the activity content view
	 * or a dialog.
	 */
	public boolean isShown() {
		return mContainer.getParent() != null;
	}

	public void setWebViewBackground(Bitmap val) {
		if(val == null){
			MSDKLog.d("", "background bitmap is null");
			return;
		}

		// Makes the WebView and its two nearest ancestors transparent so the bitmap is not covered
		// by their color.
		setWebViewBackgroundColor(0x00000000);

		BitmapDrawable mBitmapDrawable = new BitmapDrawable(mActivity.getResources(), val);
		mBitmapDrawable.setAntiAlias(true);

		mWebView.setBackground(null);
		MSDKLog.d("", "mBitmapDrawable isnot null, set background");
		mWebView.setBackground(mBitmapDrawable);
	}

	public void setWebViewBackgroundColor(int color) {
		int result = color;
		if (color == WEBVIEW_BACKGROUND_COLOR_INVALID) {
			result = WEBVIEW_BACKGROUND_COLOR_DEFAULT;
		}

		//Set color to webview and its parents(include itself)
		setViewColor(mWebView, result, 2);
	}

	private void setViewColor(View view, int color, int level){
		View newView = view;
		for(int i = level; newView != null && i >= 0; i--){
			newView.setBackgroundColor(color);
			if(newView.getParent() instanceof View)
				newView = (View)newView.getParent();
			else
				newView = null;
		}
	}

	/**
	 * Adds the container to the activity's content view unless it already has a parent.
	 */
	public void showWithActivity(Activity activity) {
		MSDKLog.d("", "show ToolBarWebView with Activity" + activity);

		if (isShown()) {
			MSDKLog.d("", "already shown");
			return;
		}

		ViewGroup container = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		if (container == null) {
			MSDKLog.e("",
					"can not find content: android.R.id.content");
			return;
		}

		if (mContainer.getParent() == null) {
			container.addView(mContainer);
		} else {
			MSDKLog.e("", "Tool Bar WebView already has parent!");
		}
	}

	public void showWithDialog(boolean canPressedBack, final boolean isFullscreen) {
		MSDKLog.d("", "show with dialog：canPressedBack:" + canPressedBack + " isFullscreen:" + isFullscreen);
		if (isShown()) {
			MSDKLog.d("", "already shown");
			return;
		}

		// The dialog is built only on the first call, so this style, canPressedBack and
		// isFullscreen come from that call; later calls reuse the same dialog.
		int style = isFullscreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;

		if (webViewDialog == null) {
			webViewDialog = new Dialog(mActivity, style) {

				@Override
				public void onBackPressed() {
                    // The back key first closes a full-screen custom view and only otherwise
                    // performs the dialog's default back handling.
                    if(mCustomView != null && mWebChromeClient != null){
                        mWebChromeClient.onHideCustomView();
                        return;
                    }
					super.onBackPressed();
				}

				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					super.onWindowFocusChanged(hasFocus);
					// Re-applies the full-screen flag each time focus returns, then passes the
					// focus change on to the activity.
					if(hasFocus){
						setFullscreen(isFullscreen);
					}

					mActivity.onWindowFocusChanged(hasFocus);
				}
			};
			webViewDialog.setContentView(mContainer);

			webViewDialog.setCancelable(canPressedBack);
			webViewDialog.setCanceledOnTouchOutside(false);

			if (webViewDialog.getWindow() != null) {
				webViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
				webViewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				//Enable notch for Android P
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
					WindowManager.LayoutParams lp = webViewDialog.getWindow().getAttributes();
					lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					webViewDialog.getWindow().setAttributes(lp);
				}

            }

			//Set setFullscreen means windows manager flag
			mWindow = webViewDialog.getWindow();
			setFullscreen(isFullscreen);

			// Dismissal from any cause, including close, reports onClose to the listener.
			webViewDialog
					.setOnDismissListener(new Dialog.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							MSDKLog.d("", "Dialog dismiss");
							if (mToolBarListener != null) {
								mToolBarListener.onClose();
							}
						}
					});
		}


		// Skips showing when the activity is finishing or the dialog is already visible.
		if (mActivity.isFinishing() || webViewDialog.isShowing()) {
			return;
		}

		MSDKLog.d("", "Dialog show");
		webViewDialog.show();
	}

	/**
	 * The listener's onClose runs once either way: through the dialog's dismiss listener in dialog
	 * mode, or directly here otherwise.
	 */
	public void close() {
		// Clears the window manager held by the WebView core's static config callback.
		setConfigCallback(null);
		mWebView.clearHistory();
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.stopLoading();
		mWebView.destroy();

		if (mContainer.getParent() != null) {
			((ViewGroup) mContainer.getParent()).removeView(mContainer);
		}
		if (webViewDialog != null) {
			webViewDialog.dismiss();
			webViewDialog = null;
		} else {
			if (mToolBarListener != null) {
				mToolBarListener.onClose();
			}
		}
		mActivity.getApplication().unregisterComponentCallbacks(mComponentCallback);
		LoadingView.destroy();
		mLoadingView = null;
	}

	public void onPause() {
		mWebView.onPause();
	}

	public void onResume() {
		mWebView.onResume();
	}

	/**
	 * Landscape hides the title bar and shows the landscape more button's parent only when share
	 * channels are set; portrait shows the title bar and always hides that parent.
	 */
	private void showToolBar(int orientation) {
		if (mToolBarView == null) {
			return;
		}

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			mToolBarView.showTitleBar(false);
			long parentVisible = (IT.isEmpty(mShareChannels))? View.GONE : View.VISIBLE;
			((View)mLandMoreBtn.getParent()).setVisibility((int)parentVisible);
		} else {
			mToolBarView.showTitleBar(true);
			((View)mLandMoreBtn.getParent()).setVisibility(View.GONE);
		}
	}

    /**
     * Keeps the toolbar and the share panel in step with orientation changes while registered.
     */
    private class ComponentCallback implements ComponentCallbacks {
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			MSDKLog.d("", "Toolbar WebView onConfigurationChanged");
			showToolBar(newConfig.orientation);
            mShareView.onConfigurationChanged(newConfig);
		}

		@Override
		public void onLowMemory() {
			MSDKLog.e("", "onLowMemory");
		}
	}

	/**
	 * Does nothing when mActivity is null; any exception from posting is logged rather than
	 * thrown.
	 */
	private void runOnUiThread(Runnable runnable) {
		try {
			if (mActivity != null) {
				mActivity.runOnUiThread(runnable);
			}
		} catch (Exception e) {
			MSDKLog.d("", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The back button closes a full-screen custom view first, and only otherwise navigates
		// back.
		if (viewId == WebViewResID.back) {
			if(mCustomView != null && mWebChromeClient != null){
				mWebChromeClient.onHideCustomView();
			}else{
				this.goBack();
			}
		} else if (viewId == WebViewResID.forward) {
			this.goForward();
		} else if (viewId == WebViewResID.refresh) {
			mWebView.reload();
		} else if (viewId == WebViewResID.stop) {
			mWebView.stopLoading();
		} else if (viewId == WebViewResID.return_app) {
			// The return-to-app button closes this view completely, destroying the WebView.
			this.close();
		} else if (viewId == WebViewResID.openByBrowser) {
			if (mToolBarListener != null) {
				mToolBarListener.onShare("Browser");
			}
		} else if(viewId == WebViewResID.more
                || viewId == WebViewResID.land_more){
            // Both the portrait and the landscape more buttons open the same share panel over the
            // container.
            mShareView.show(mContainer);
		}
	}

	// Sets the window manager held by the WebView core's static config callback via reflection
	private void setConfigCallback(WindowManager windowManager) {
		// Walks WebView.mWebViewCore, then mBrowserFrame, then the static sConfigCallback by
		// declared type; if the callback is null nothing is set, and if any field is missing the
		// exception is only logged.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			MSDKLog.e("", e.getMessage());
		}
	}
}
