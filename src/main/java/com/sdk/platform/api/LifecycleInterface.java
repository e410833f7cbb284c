/*
 * Mirrors the Android Activity callbacks so a host activity can forward them to the platform.
 * UeBridgeActivity forwards every one except onAppCreate, and passes itself as the activity in
 * attachBaseContext.
 */
package com.sdk.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface LifecycleInterface {

    void onAppCreate();

    void attachBaseContext(Context newBase, Activity activity);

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
}
