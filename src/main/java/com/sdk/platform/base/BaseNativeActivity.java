/*
 * Gives a NativeActivity the same SDK lifecycle forwarding as BaseGameActivity. Every callback
 * runs super first, then the matching SdkPlatform.lifecycle() method with the same arguments. The
 * base context is wrapped by DisplayKit.resetFontScale. There is no exit() method here; the back
 * button calls SdkPlatform.api().exitGame() directly.
 */
package com.sdk.platform.base;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.DisplayKit;

public class BaseNativeActivity extends NativeActivity {

    @Override
    protected void attachBaseContext(Context context) {
        // Resources resolve through the font-scale-reset context, while the SDK hook receives the
        // unwrapped context and this activity.
        super.attachBaseContext(DisplayKit.resetFontScale(context));
        SdkPlatform.lifecycle().attachBaseContext(context, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK onCreate hook runs after NativeActivity.onCreate has finished its own setup.
        SdkPlatform.lifecycle().onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with no super call, so closing the activity is left
        // to exitGame.
        SdkPlatform.api().exitGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkPlatform.lifecycle().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkPlatform.lifecycle().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkPlatform.lifecycle().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPlatform.lifecycle().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkPlatform.lifecycle().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK receives onDestroy after the framework's own teardown has run.
        SdkPlatform.lifecycle().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkPlatform.lifecycle().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkPlatform.lifecycle().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkPlatform.lifecycle().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super, so the SDK hook works with the bundle the framework has filled.
        SdkPlatform.lifecycle().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkPlatform.lifecycle().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkPlatform.lifecycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
