/*
 * A full-screen dialog that puts a PlatformWebView under a TitleLayout and acts as its listener,
 * so page titles fill the title bar and hide requests dismiss the dialog. The title bar's back
 * button and the system Back both go to the web view, which walks its history and asks to hide
 * only after that. On Android P and later, show pads the views to keep them clear of a display
 * cutout.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.widget.TitleLayout;

public class WebViewDialog extends BaseDialog implements PlatformWebView.OnWebViewListener {
    private final PlatformWebView webView;
    /**
     * A field initializer runs after the BaseDialog constructor, so getContext is already
     * available here.
     */
    private final TitleLayout titleLayout = new TitleLayout(getContext());

    public WebViewDialog(Activity activity) {
        super(activity, DialogType.full_screen);
        titleLayout.setTitle("");
        titleLayout.setBackgroundColor(0xFFE9E9E9);
        setContentView(titleLayout);
        titleLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = new PlatformWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleLayout.addView(webView);
        webView.setListener(this);
    }

    @Override
    public void onBackPressed() {
        webView.onBackPressed();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * dismiss does not call this, so the owner must call it to destroy the WebView.
     */
    public void onDestroy() {
        webView.onDestroy();
    }

    public void setExternalBrowser(boolean externalBrowser) {
        webView.setExternalBrowser(externalBrowser);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        // The larger side inset pads both sides, for example a left inset of 80
                        // and a right inset of 0 give 80 on each side.
                        int sideInset = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                        int topBottomInset = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                        // In landscape the title buttons and all four sides of the web view are
                        // padded; in portrait the whole title layout, web view included, is pushed
                        // down by the larger of the top and bottom insets.
                        if (DisplayKit.isLandscape(getContext())) {
                            titleLayout.setButtonPadding(sideInset, sideInset);
                            webView.setPadding(sideInset, topBottomInset, sideInset, topBottomInset);
                        } else {
                            titleLayout.setPadding(0, topBottomInset, 0, 0);
                        }
                    }
                    // The insets are returned unconsumed, so other views still receive them.
                    return insets;
                }
            });
        }
    }

    @Override
    public void onTitleLoad(String title) {
        titleLayout.setTitle(title);
    }

    @Override
    public void onWebViewHide() {
        dismiss();
    }
}
