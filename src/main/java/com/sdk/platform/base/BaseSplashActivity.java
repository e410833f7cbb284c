package com.sdk.platform.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sdk.platform.common.SplashKit;

/**
 * Launcher: shows assets/sdk_platform.png for a moment when the app has one, then starts the
 * activity of action game.action.Main and finishes.
 */
public class BaseSplashActivity extends Activity {
    private static final long SPLASH_MILLIS = 2000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashKit.handleWindow(getWindow());
        FrameLayout layout = SplashKit.frameLayout(this);
        if (layout == null) {
            launchGame();
            return;
        }
        setContentView(layout);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                launchGame();
            }
        }, SPLASH_MILLIS);
    }

    private void launchGame() {
        SplashKit.launchGame(this);
        finish();
    }
}
