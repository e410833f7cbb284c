package com.tencent.gcloud.gpm.utils;

import android.app.Activity;

public class ActivityHelper {

    /**
     * The class name of the engine's current activity, or "" while the engine has none.
     */
    public static String getCurrentActivityName() {
        Activity activity = Platform.get().getActivity();
        return activity != null ? activity.getClass().getName() : "";
    }
}
