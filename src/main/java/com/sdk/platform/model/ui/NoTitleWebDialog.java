/*
 * Shows a web page in a translucent full-screen dialog with no title bar, a close button and a
 * centered progress spinner. The constructor builds all three views into one FrameLayout, and the
 * web view stays hidden until the chrome client reports 100 percent progress. Links on the SDK
 * host are loaded again inside the dialog with SDK headers built from their query string, and
 * other links go to an external app. File pickers are started on the host activity, so that
 * activity must pass its results to onActivityResult, which answers whichever page callback is
 * waiting. Margin ratios given to setRatio only take effect when show runs.
 */
package com.sdk.platform.model.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.network.PlatformHttp;

import java.util.Map;

public class NoTitleWebDialog extends BaseDialog {

    /**
     * Request code for the legacy openFileChooser path; onActivityResult tells the two pickers
     * apart by this code and REQUEST_SELECT_FILE.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Request code for the onShowFileChooser path, kept apart from FILECHOOSER_RESULTCODE so each
     * result reaches its own callback.
     */
    private static final int REQUEST_SELECT_FILE = 9998989;
    /**
     * Waiting multi-file callback from onShowFileChooser; a newer request answers a leftover one
     * with null before replacing it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending page callback from the older openFileChooser overloads, cleared once answered.
     */
    private ValueCallback<Uri> uploadFileMessage;
    private final FrameLayout rootLayout;
    private final WebView webView;
    private final ProgressBar progressBar;
    /**
     * Fractions of the window width (left, right) and height (top, bottom) that show turns into
     * web view margins; all are 0 until setRatio is called.
     */
    private double leftRatio;
    private double rightRatio;
    private double topRatio;
    private double bottomRatio;
    /**
     * The negated attribute matches the not-pressed state, so the transparent drawable applies
     * whenever the button is not held.
     */
    private static final int[] STATE_NORMAL = new int[]{-android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_pressed};

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public NoTitleWebDialog(Activity activity) {
        super(activity, DialogType.translucent_full_screen);
        rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);

        // It is added to the root last, so it draws above the web view and the spinner.
        ImageButton closeButton = closeButton();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any load still running before the dialog goes away.
                webView.stopLoading();
                dismiss();
            }
        });

        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);

        webView = new WebView(activity);
        // Stays hidden until a progress report of 100, so a half-loaded page never shows over the
        // transparent background.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Drops any JavaScript interface registered under this name, so pages cannot call it.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        // Pages always come from the network, never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            // Below 100 the spinner shows the progress; at 100 the web view appears and the
            // onPageComplete hook runs, once for each such report.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    //加载完毕回调
                    onPageComplete(view);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            // The openFileChooser overloads carry no @Override, so they are only reached if the
            // WebView looks them up by signature; each one keeps its callback in uploadFileMessage
            // and asks the activity for an image with FILECHOOSER_RESULTCODE.
            @SuppressWarnings("unchecked")
            public void openFileChooser(ValueCallback<?> uploadMsg, String acceptType) {
                // The wildcard callback is cast to a single-Uri callback so that one field serves
                // every legacy overload.
                uploadFileMessage = (ValueCallback<Uri>) uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback left over from an earlier request is answered with null first, so
                // that page learns its pick has ended.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // The intent is built from the page's own accept types and options, not from the
                // fixed image filter of the legacy overloads.
                Intent intent = fileChooserParams.createIntent();
                try {
                    activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no picker app the callback is dropped, and false tells the WebView that
                    // no chooser was shown.
                    uploadMessage = null;
                    Toast.makeText(getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFileMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadFileMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs with the SDK host's scheme, host and port are loaded here with SDK
                // headers; any other URL is handed to another app.
                if (isHostUrl(url, PlatformHttp.me().getHost())) {
                    String params = "";
                    if (url.contains("?")) {
                        // The limit of -1 keeps empty pieces, so "a?" gives "" and "a?x=1?y=2"
                        // gives "x=1", the text between the first and second '?'.
                        params = url.split("\\?", -1)[1];
                    }
                    Map<String, String> header = PlatformHttp.me().getSdkHeader().header(params);
                    // Loading the URL again through loadUrl is what attaches the headers, because
                    // the WebView's own navigation would send none.
                    webView.loadUrl(url, header);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so it is not opened.
                    }
                }
                // Always true, so the WebView never follows a link on its own.
                return true;
            }

        });
        rootLayout.addView(webView);
        rootLayout.addView(progressBar);
        rootLayout.addView(closeButton);

    }

    @Override
    public void onBackPressed() {
        // Steps back through the web history first and dismisses the dialog only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void reload() {
        webView.reload();
    }

    /**
     * The hosting activity must pass its results here, because the pickers were started on that
     * activity; a callback that never gets an answer stays set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to the activity and are ignored.
        if (requestCode != REQUEST_SELECT_FILE && requestCode != FILECHOOSER_RESULTCODE) {
            return;
        }
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            // parseResult turns a cancelled or empty result into null, and that null still
            // releases the page's chooser.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        } else if (uploadFileMessage != null) {
            // A cancelled pick or a missing intent still answers the page, with null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadFileMessage.onReceiveValue(result);
            uploadFileMessage = null;
        }
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // DisplayKit sizes the window, and the margins below read their width and height from the
        // attributes after this call.
        DisplayKit.windowSize(window, 600, 340);
        // Example: a width of 1000 with leftRatio 0.05 gives a left margin of 50; the cast drops
        // any fraction.
        int left = (int) (attributes.width * leftRatio);
        int right = (int) (attributes.width * rightRatio);
        int top = (int) (attributes.height * topRatio);
        int bottom = (int) (attributes.height * bottomRatio);

        // The same offsets are set both as the web view's margins and as its padding.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
        webView.setPadding(left, top, right, bottom);
    }

    /**
     * Uses the same host test as in-page navigation, so a first page on the SDK host also carries
     * SDK headers; returning this lets calls be chained after construction.
     */
    public NoTitleWebDialog loadUrl(String url) {
        if (isHostUrl(url, PlatformHttp.me().getHost())) {
            String params = "";
            if (url.contains("?")) {
                params = url.split("\\?", -1)[1];
            }
            Map<String, String> header = PlatformHttp.me().getSdkHeader().header(params);
            webView.loadUrl(url, header);
        } else {
            webView.loadUrl(url);
        }
        return this;
    }

    public NoTitleWebDialog loadData(String data) {
        // The string is loaded as HTML with UTF-8 encoding.
        webView.loadData(data, "text/html", "UTF-8");
        return this;
    }

    public void setBackground(Drawable drawable) {
        rootLayout.setBackground(drawable);
    }

    /**
     * The values are only stored, and show reads them, so a call made after show has no effect
     * until show runs again.
     */
    public void setRatio(double leftRatio, double rightRatio, double topRatio, double bottomRatio) {
        this.leftRatio = leftRatio;
        this.rightRatio = rightRatio;
        this.topRatio = topRatio;
        this.bottomRatio = bottomRatio;
    }

    /**
     * Hook for subclasses, called on each progress report of 100; empty here.
     */
    protected void onPageComplete(WebView webView) {

    }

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

    private ImageButton closeButton() {
        // Converts 40 dp to pixels for the square button, for example 120 px at a display density
        // of 3.
        int closeButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
        ImageButton closeButton = new ImageButton(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize);
        // END gravity with no vertical gravity puts the button in the top-end corner.
        layoutParams.gravity = Gravity.END;
        closeButton.setLayoutParams(layoutParams);

        StateListDrawable sld = new StateListDrawable();
        sld.addState(STATE_NORMAL, new ColorDrawable(Color.TRANSPARENT));
        // The pressed state shows a faint dark overlay as feedback.
        sld.addState(STATE_SELECTED, new ColorDrawable(Color.parseColor("#22000000")));
        closeButton.setBackground(sld);

        return closeButton;
    }
}
