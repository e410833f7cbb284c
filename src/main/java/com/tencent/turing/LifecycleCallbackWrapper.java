package com.tencent.turing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Passes on the lifecycle events of one Activity only; once it is destroyed, its registration with
 * the dispatcher goes too.
 */
public class LifecycleCallbackWrapper implements LifecycleCallback {
    private final TouchDispatcher dispatcher;
    private final Activity activity;
    private final LifecycleCallback callback;

    public LifecycleCallbackWrapper(TouchDispatcher dispatcher, Activity activity, LifecycleCallback callback) {
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == this.activity) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == this.activity) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.activity) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.activity) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == this.activity) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            callback.onActivityDestroyed(activity);
            dispatcher.unregisterActivity(activity);
        }
    }
}
