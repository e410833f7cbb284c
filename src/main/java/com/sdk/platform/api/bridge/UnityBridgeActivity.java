/*
 * Runs the Unity player and hands every Android lifecycle callback to SdkPlatform.lifecycle(),
 * each time after the Unity superclass has handled it. SDK results travel the other way, into the
 * Unity scene. On create it registers a PlatformCallback with UnityApiBridge whose onResult calls
 * sendCallback. sendCallback passes the text through UnityPlayer.UnitySendMessage to the scene
 * object named by SDK_PLATFORM. The back button is routed to SdkPlatform.api().exitGame() instead
 * of the default handling.
 */
package com.sdk.platform.api.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.api.PlatformCallback;
import com.sdk.platform.common.DisplayKit;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityBridgeActivity extends UnityPlayerActivity {

    /**
     * Name of the Unity scene object that every sendCallback message is addressed to, so it must
     * match a GameObject in the running scene.
     */
    public static final String SDK_PLATFORM = "SDKPlatform";

    /**
     * Method on that object that the one-argument sendCallback invokes.
     */
    public static final String CB_RESULT = "onResult";

    public void sendCallback(@Nullable String message) {
        sendCallback(CB_RESULT, message);
    }

    public void sendCallback(@NonNull String method, @Nullable String message) {
        // Null becomes an empty string so that UnitySendMessage always receives text, which means
        // a null result reaches Unity as "".
        if (message == null) message = "";
        UnityPlayer.UnitySendMessage(SDK_PLATFORM, method, message);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The activity's base context is the one returned by DisplayKit.resetFontScale, while the
        // SDK hook gets the context as it arrived, together with this activity.
        super.attachBaseContext(DisplayKit.resetFontScale(context));
        SdkPlatform.lifecycle().attachBaseContext(context, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and before the SDK onCreate hook, so results the SDK
        // produces from that hook already have a route to Unity. The anonymous callback holds a
        // reference to this activity.
        UnityApiBridge.setCallback(new PlatformCallback() {
            @Override
            public void onResult(@Nullable String message) {
                UnityBridgeActivity.this.sendCallback(message);
            }
        });
        SdkPlatform.lifecycle().onCreate(savedInstanceState);
    }

    public void exit() {
        SdkPlatform.api().exitGame();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never finishes the activity, and what
        // happens next is left to exitGame.
        exit();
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
        // Called after super, so the SDK hook sees the bundle after the framework has filled it.
        super.onSaveInstanceState(outState);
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
