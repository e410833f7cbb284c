package com.syrotro.gcloud.msdk.pelronix.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * Shows and hides the title bar and the toolbar. Bars that are hideable slide away while the page
 * scrolls down and come back when it scrolls up; the toolbar's hideable setting depends on the
 * screen's orientation.
 */
public class ToolBarAmin {
    private final RelativeLayout titleBar;
    private final LinearLayout toolBar;
    private boolean titleBarHideable;
    private boolean toolBarPortraitHideable;
    private boolean toolBarLandscapeHideable;
    private boolean toolBarEnable = true;
    private boolean titleBarShown = true;

    public ToolBarAmin(RelativeLayout titleBar, LinearLayout toolBar, WebView webView) {
        this.titleBar = titleBar;
        this.toolBar = toolBar;
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY != oldScrollY) {
                    slide(scrollY > oldScrollY);
                }
            }
        });
    }

    private void slide(boolean away) {
        boolean landscape = toolBar.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (titleBarHideable && titleBarShown) {
            titleBar.animate().translationY(away ? -titleBar.getHeight() : 0);
        }
        if (toolBarEnable && (landscape ? toolBarLandscapeHideable : toolBarPortraitHideable)) {
            toolBar.animate().translationY(away ? toolBar.getHeight() : 0);
        }
    }

    public void setTitleBarHideable(boolean hideable) {
        titleBarHideable = hideable;
    }

    public void setToolBarPortraitHideable(boolean hideable) {
        toolBarPortraitHideable = hideable;
    }

    public void setToolBarLandscapeHideable(boolean hideable) {
        toolBarLandscapeHideable = hideable;
    }

    public void setToolBarEnable(boolean enable) {
        toolBarEnable = enable;
        toolBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void showTitleBar(boolean show) {
        titleBarShown = show;
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
