/*
 * Declares the set of callbacks that a manager receives from the host application and activity
 * lifecycle, and from SDK events such as init, login, payment, role changes and game start. The
 * same signatures are kept by each managed member, so an implementation can pass every call
 * straight through to its members.
 */
package com.sdk.platform.core.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;

public interface BaseManager {

    void attachAppBaseContext(Context base, Application application);

    void onAppCreate();

    void attachBaseContext(Context base, Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void initSDK(Launch launch);

    /**
     * The implementation in this document names this parameter isCache and passes it through
     * unchanged.
     */
    void loginSuccess(boolean isLaunch);

    void paySuccess(String orderId, PlatformProduct product);

    void tripartiteEvent(String eventName, String eventData);

    void roleCreate();

    void roleUpgrade();

    void gameStarted();
}
