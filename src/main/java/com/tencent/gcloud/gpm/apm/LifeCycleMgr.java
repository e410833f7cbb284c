package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the observers when the app leaves the foreground (no activity started), comes back, and
 * when an activity finishes with none left started. Activities started before registration are
 * not counted, so the count never goes below 0.
 */
public class LifeCycleMgr {

    public static void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> observers) {
        Application application = ApplicationProvider.get(context);
        if (application == null) {
            GPMLogger.e("registerLifeCycle: no application");
            return;
        }
        final List<ActivityStatusChangedInterface> targets = new ArrayList<>(observers);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
            private int mStarted = 0;
            private boolean mInBackground = false;

            @Override
            public void onActivityStarted(Activity activity) {
                mStarted++;
                if (mInBackground) {
                    mInBackground = false;
                    for (ActivityStatusChangedInterface observer : targets) {
                        observer.foreground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStarted = Math.max(mStarted - 1, 0);
                if (mStarted == 0 && !mInBackground) {
                    mInBackground = true;
                    for (ActivityStatusChangedInterface observer : targets) {
                        observer.backgroud();
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.isFinishing() && mStarted == 0) {
                    for (ActivityStatusChangedInterface observer : targets) {
                        observer.onDestroy();
                    }
                }
            }
        });
    }
}
