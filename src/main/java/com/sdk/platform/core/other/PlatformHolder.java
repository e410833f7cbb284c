/*
 * Keeps process-wide static references that other SDK classes reach without passing them around:
 * the application, the current activity, the template, the two managers and the SDK callback. Each
 * setter overwrites the last value, and each getter returns null until its setter has run. The
 * handler is bound to the main looper, so tasks posted through it, such as the delayed
 * order-status polls, run on the UI thread. The init flag is only ever set, never cleared.
 */
package com.sdk.platform.core.other;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.manager.FuncManager;
import com.sdk.platform.core.manager.PluginManager;

/**
 * 动态Holder
 */
public class PlatformHolder {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean init;
    private static Application application;
    /**
     * LoginVerify and PayVerify build their dialogs and toasts on this activity, so it must be set
     * before either reports a result.
     */
    private static Activity activity;
    private static BaseTemplate template;
    private static FuncManager funcManager;
    private static PluginManager pluginManager;
    private static SdkCallback sdkCallback;

    public static void init() {
        init = true;
    }

    public static boolean isInit() {
        return init;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        PlatformHolder.application = application;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        PlatformHolder.activity = activity;
    }

    public static BaseTemplate getTemplate() {
        return template;
    }

    public static void setTemplate(BaseTemplate template) {
        PlatformHolder.template = template;
    }

    public static FuncManager getFuncManager() {
        return funcManager;
    }

    public static void setFuncManager(FuncManager funcManager) {
        PlatformHolder.funcManager = funcManager;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void setPluginManager(PluginManager pluginManager) {
        PlatformHolder.pluginManager = pluginManager;
    }

    public static SdkCallback getSdkCallback() {
        return sdkCallback;
    }

    public static void setSdkCallback(SdkCallback sdkCallback) {
        PlatformHolder.sdkCallback = sdkCallback;
    }
}
