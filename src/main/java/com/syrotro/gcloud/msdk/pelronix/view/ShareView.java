package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The share sheet: one button for each of the comma-separated channels ("WeChat", "Moment",
 * "QQ", "Qzone", "Facebook") and "Browser", at the bottom of the web view.
 */
public class ShareView {

    public interface ShareListener {
        void onShare(String channel);
    }

    private final PopupWindow window;
    private ShareListener shareListener;

    public ShareView(Activity activity, String channels) {
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setBackgroundColor(Color.DKGRAY);
        String all = (channels == null || channels.trim().isEmpty() ? "" : channels + ",") + "Browser";
        for (String name : all.split(",")) {
            final String channel = name.trim();
            Button button = new Button(activity);
            button.setText(channel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (shareListener != null) {
                        shareListener.onShare(channel);
                    }
                }
            });
            sheet.addView(button);
        }
        window = new PopupWindow(sheet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void show(View parent) {
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The sheet was laid out for the old orientation, so it closes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        window.dismiss();
    }
}
