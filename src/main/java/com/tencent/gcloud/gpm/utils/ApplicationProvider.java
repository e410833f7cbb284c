package com.tencent.gcloud.gpm.utils;

import android.app.Application;
import android.content.Context;

public class ApplicationProvider {

    /**
     * The Application behind the context, or null when there is none.
     */
    public static Application get(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        return appContext instanceof Application ? (Application) appContext : null;
    }
}
