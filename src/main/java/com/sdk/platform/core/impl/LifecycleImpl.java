/*
 * Builds the SDK's shared objects when the app starts, then fans out every host lifecycle call.
 * The constructor loads the channel template by reflection from a fixed class name. It creates one
 * GameInfo, PlatformInfo and CallbackImpl and shares them with the template, both managers and the
 * API. It registers these in PlatformHolder and forwards attachAppBaseContext. Each lifecycle
 * method then calls the template, funcManager and pluginManager in that fixed order.
 */
package com.sdk.platform.core.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.platform.api.ApiInterface;
import com.sdk.platform.api.LifecycleInterface;
import com.sdk.platform.api.ParamInterface;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.AllKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.SysKit;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.manager.impl.AdvertisingManagerImpl;
import com.sdk.platform.core.manager.impl.FuncManagerImpl;
import com.sdk.platform.core.manager.impl.PluginManagerImpl;
import com.sdk.platform.core.other.PlatformHolder;

public class LifecycleImpl implements LifecycleInterface {

    private final FuncManagerImpl funcManager;
    private final PluginManagerImpl pluginManager;
    private final ApiInterface apiInterface;
    private final ParamInterface paramInterface;
    private final BaseTemplate template;

    public LifecycleImpl(Context base, Application application) {
        PlatformHolder.setApplication(application);
        try {
            // Any failure to find or instantiate the class aborts construction with a
            // RuntimeException that carries only the original message.
            template = (BaseTemplate) Class.forName("com.sdk.channel.TemplateImpl").newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        PlatformHolder.setTemplate(template);
        // The channel id and SDK version come from the template because PlatformInfo needs them to
        // be built.
        String channelId = template.channelId();
        int sdkVersion = template.sdkVersion();
        GameInfo gameInfo = new GameInfo();
        PlatformInfo platformInfo = new PlatformInfo(application, channelId, sdkVersion);
        // A single callback instance is shared by the template, both managers and the API, and is
        // also registered globally.
        CallbackImpl callback = new CallbackImpl(platformInfo, gameInfo);
        PlatformHolder.setSdkCallback(callback);
        // The template receives the shared state before the managers are created.
        template.initializeVariables(platformInfo, gameInfo, callback);
        funcManager = new FuncManagerImpl(application, platformInfo, gameInfo, callback);
        pluginManager = new PluginManagerImpl(application, platformInfo, gameInfo, callback);
        paramInterface = new ParamImpl(platformInfo);
        AdvertisingManagerImpl advertisingManager = new AdvertisingManagerImpl(application);
        apiInterface = new ApiImpl(template, advertisingManager, funcManager, pluginManager, gameInfo, platformInfo, callback);
        PlatformHolder.setFuncManager(funcManager);
        PlatformHolder.setPluginManager(pluginManager);
        // Kits are set up and debug logging follows the APK's debuggable flag before any attach
        // call is forwarded.
        AllKit.initAll(application);
        PlatformLog.setDebugLog(SysKit.isApkDebug(application));
        // Forwarding order matches the lifecycle methods: template, then functions, then plugins.
        template.attachAppBaseContext(base, application);
        funcManager.attachAppBaseContext(base, application);
        pluginManager.attachAppBaseContext(base, application);
    }

    /**
     * Returns the ParamImpl built in the constructor.
     */
    public ParamInterface getConfigInterface() {
        return paramInterface;
    }

    public ApiInterface getApiInterface() {
        return apiInterface;
    }

    @Override
    public void onAppCreate() {
        template.onAppCreate();
        funcManager.onAppCreate();
        pluginManager.onAppCreate();
    }

    @Override
    public void attachBaseContext(Context base, Activity activity) {
        // The activity is stored before forwarding, so components can fetch it from PlatformHolder
        // during the call.
        PlatformHolder.setActivity(activity);
        template.attachBaseContext(base, activity);
        funcManager.attachBaseContext(base, activity);
        pluginManager.attachBaseContext(base, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        template.onCreate(savedInstanceState);
        funcManager.onCreate(savedInstanceState);
        pluginManager.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        template.onStart();
        funcManager.onStart();
        pluginManager.onStart();
    }

    @Override
    public void onRestart() {
        template.onRestart();
        funcManager.onRestart();
        pluginManager.onRestart();
    }

    @Override
    public void onResume() {
        template.onResume();
        funcManager.onResume();
        pluginManager.onResume();
    }

    @Override
    public void onPause() {
        template.onPause();
        funcManager.onPause();
        pluginManager.onPause();
    }

    @Override
    public void onStop() {
        template.onStop();
        funcManager.onStop();
        pluginManager.onStop();
    }

    @Override
    public void onDestroy() {
        // Destruction uses the same order as creation rather than reversing it, so plugins are
        // torn down last.
        template.onDestroy();
        funcManager.onDestroy();
        pluginManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        template.onActivityResult(requestCode, resultCode, data);
        funcManager.onActivityResult(requestCode, resultCode, data);
        pluginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        template.onConfigurationChanged(newConfig);
        funcManager.onConfigurationChanged(newConfig);
        pluginManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        template.onNewIntent(intent);
        funcManager.onNewIntent(intent);
        pluginManager.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        template.onSaveInstanceState(outState);
        funcManager.onSaveInstanceState(outState);
        pluginManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        template.onRestoreInstanceState(savedInstanceState);
        funcManager.onRestoreInstanceState(savedInstanceState);
        pluginManager.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * No filtering is done here, so every receiver gets every request code and must ignore codes
     * it did not issue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        template.onRequestPermissionsResult(requestCode, permissions, grantResults);
        funcManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pluginManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
