/*
 * Supports a splash screen: it builds a full-screen image view from a bundled asset, prepares the
 * window for edge-to-edge display, and then hands off to the game's main activity. frameLayout
 * returns null when the asset cannot be read or decoded, so the caller needs a path that skips the
 * image. launchGame forwards the current intent's extras to the activity registered for the
 * game.action.Main action in the same package.
 */
package com.sdk.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SplashKit {
    public static final String SPLASH_EXTRA = "PLATFORM_SPLASH";
    public static final String SPLASH_NAME = "sdk_platform.png";

    public static void launchGame(Activity activity) {
        boolean overseaFromProperties = PropertiesKit.isOverseaFromProperties(activity);

        Intent intent = new Intent();
        // Copies every extra from the intent that started this activity, so the game receives them
        // unchanged.
        intent.putExtras(activity.getIntent());
        intent.setPackage(activity.getPackageName());
        intent.setAction("game.action.Main");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The flag carries the oversea setting read from properties, not a fixed true.
        intent.putExtra(SPLASH_EXTRA, overseaFromProperties);
        activity.startActivity(intent);

        // No enter animation, while the splash fades out as it leaves.
        activity.overridePendingTransition(0, android.R.anim.fade_out);
    }

    public static void handleWindow(Window window) {
        if (window != null) {
            //设置透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayKit.hideNavigation(window);
            // Cutout mode exists only from API 28; short edges lets content draw into the notch
            // area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }
    }

    //创建闪屏图片布局，图片不存在时返回 null
    public static FrameLayout frameLayout(final Activity activity) {
        Bitmap bitmap = bitmap(activity);
        if (bitmap == null) {
            return null;
        }

        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        ImageView image = new ImageView(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        image.setBackgroundColor(Color.WHITE);
        // Center crop fills the screen without stretching and cuts off any overflow; white shows
        // behind transparent pixels.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);

        layout.addView(image);
        return layout;
    }

    private static Bitmap bitmap(Activity activity) {
        try {
            InputStream inputStream = activity.getResources().getAssets().open(SPLASH_NAME);
            // decodeStream returns null for data it cannot decode, and frameLayout treats that
            // like a missing asset.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            return bitmap;
        } catch (IOException e) {
            PlatformLog.e("Open assets " + SPLASH_NAME + " error : " + e.getMessage());
        }

        return null;
    }
}
