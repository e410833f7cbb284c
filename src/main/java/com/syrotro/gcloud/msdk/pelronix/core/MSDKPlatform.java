package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.lifecycle.MSDKPIXPluginLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the game's activity and the activity in front, and hands the game activity's lifecycle
 * to the channels' observers.
 */
public class MSDKPlatform {
    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);
    private static WeakReference<Activity> curActivity = new WeakReference<>(null);
    private static Application callbacksApplication = null;

    /**
     * The game calls this from its activity's onCreate. The observers get onCreate with the
     * activity's intent, then the activity's lifecycle as it goes.
     */
    public static void initialize(Activity activity) {
        gameActivity = new WeakReference<>(activity);
        curActivity = new WeakReference<>(activity);
        MSDKPIXPluginLifeCycleManager.registerChannel();
        HashMap<String, Object> params = new HashMap<>();
        params.put("intent", activity.getIntent());
        MSDKPIXPluginLifeCycleManager.executeLifecycle(LifeCycleMethod.onCreate, params);
        if (callbacksApplication != activity.getApplication()) {
            callbacksApplication = activity.getApplication();
            callbacksApplication.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        }
    }

    public static Activity getActivity() {
        return gameActivity.get();
    }

    /**
     * The activity in front, else the game's.
     */
    public static Activity getActivityCur() {
        Activity activity = curActivity.get();
        return activity != null ? activity : gameActivity.get();
    }

    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private void execute(Activity activity, LifeCycleMethod method, Bundle bundle) {
            if (activity == gameActivity.get()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bundle", bundle);
                MSDKPIXPluginLifeCycleManager.executeLifecycle(method, params);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            execute(activity, LifeCycleMethod.onActivityCreated, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            execute(activity, LifeCycleMethod.onActivityStarted, null);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            curActivity = new WeakReference<>(activity);
            execute(activity, LifeCycleMethod.onActivityResumed, null);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            execute(activity, LifeCycleMethod.onActivityPaused, null);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            execute(activity, LifeCycleMethod.onActivityStopped, null);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            execute(activity, LifeCycleMethod.onActivitySaveInstanceState, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            execute(activity, LifeCycleMethod.onActivityDestroyed, null);
            if (curActivity.get() == activity) {
                curActivity = new WeakReference<>(null);
            }
        }
    }
}
