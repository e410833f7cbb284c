package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The context the vendor bridges bind with: the one handed to the bridge check.
 */
public class AppUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
