package com.sdk.platform.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayKit {
    private static Context context;

    public static void initialize(Context context) {
        DisplayKit.context = context;
    }

    private static DisplayMetrics metrics() {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    //固定字体缩放为 1，避免系统字体大小影响布局
    public static Context resetFontScale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (configuration.fontScale == 1.0f) {
            return context;
        }
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //隐藏导航栏（沉浸式）
    public static void hideNavigation(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void fullscreen(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    //对话框宽度：横屏取屏幕一半，竖屏取屏幕宽度的 85%
    public static void dialogWidth(Window window) {
        if (window == null) {
            return;
        }
        DisplayMetrics dm = metrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels > dm.heightPixels ? dm.widthPixels / 2 : dm.widthPixels * 85 / 100;
        window.setAttributes(attributes);
    }

    //按 dp 设置窗口大小，不超过屏幕
    public static void windowSize(Window window, int widthDp, int heightDp) {
        DisplayMetrics dm = metrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Math.min(dip2px(widthDp), dm.widthPixels);
        attributes.height = Math.min(dip2px(heightDp), dm.heightPixels);
        window.setAttributes(attributes);
    }
}
