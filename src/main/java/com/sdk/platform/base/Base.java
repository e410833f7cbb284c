/*
 * Abstract base for SDK components that share a PlatformInfo, GameInfo and SdkCallback fixed at
 * construction, plus a Launch supplied later through initSDK(Launch). The only abstract method is
 * the no-argument initSDK. Every login, payment, role, event and lifecycle hook defaults to doing
 * nothing, so a subclass overrides just the ones it reacts to. Activity and Application are looked
 * up from PlatformHolder on each call rather than stored.
 */
package com.sdk.platform.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;

public abstract class Base {

    protected final PlatformInfo platformInfo;
    protected final GameInfo gameInfo;
    protected final SdkCallback callback;

    /**
     * Null until initSDK(Launch) runs, so code reached before that must not rely on it.
     */
    protected Launch launch;

    public Base(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        this.platformInfo = platformInfo;
        this.gameInfo = gameInfo;
        this.callback = callback;
    }

    /**
     * Stores launch first so that the subclass's initSDK() can read it, and any exception from
     * that init propagates to the caller.
     */
    public void initSDK(Launch launch) throws Exception {
        this.launch = launch;
        initSDK();
    }

    public abstract void initSDK() throws Exception;

    /**
     * May be null, so check before use; the same holds for getApplication.
     */
    @Nullable
    protected Activity getActivity() {
        return PlatformHolder.getActivity();
    }

    @Nullable
    protected Application getApplication() {
        return PlatformHolder.getApplication();
    }

    /**
     * No-op defaults from here on, and the lifecycle ones mirror the activity and application
     * callbacks by name.
     */
    public void loginSuccess(boolean isAuto) {
    }

    public void paySuccess(String sdkOrderId, PlatformProduct product) {
    }

    public void eventTripartite(@NonNull String eventName, @NonNull String paramJson) {
    }

    public void roleCreate() {
    }

    public void roleUpgrade() {
    }

    public void gameStarted() {
    }

    public void attachAppBaseContext(@NonNull Context context, @NonNull Application application) {
    }

    public void onAppCreate() {
    }

    public void attachBaseContext(@NonNull Context context, @NonNull Activity activity) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onNewIntent(@Nullable Intent intent) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }
}
