package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the page while it loads, on the given colour. One shows at a time: the static
 * calls act on the last one added.
 */
public class LoadingView {
    private static LoadingView current;

    private final FrameLayout view;

    public LoadingView(Activity activity, String hexColor) {
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.parseColor(hexColor));
        view.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setVisibility(ViewGroup.GONE);
    }

    public void addViewToGroup(ViewGroup group) {
        group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = this;
    }

    public static void start() {
        if (current != null) {
            current.view.setVisibility(ViewGroup.VISIBLE);
        }
    }

    public static void cancel() {
        if (current != null) {
            current.view.setVisibility(ViewGroup.GONE);
        }
    }

    public static void destroy() {
        if (current != null && current.view.getParent() != null) {
            ((ViewGroup) current.view.getParent()).removeView(current.view);
        }
        current = null;
    }
}
