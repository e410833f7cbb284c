package com.belmeno.mgpa.bgdownload.app;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.AppUtil;

/**
 * The app the pre-download serves; its id is the package name.
 */
public class AppHolder {
    private static Context sContext;

    public static void init() {
        sContext = AppUtil.getAppContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppId() {
        return sContext.getPackageName();
    }
}
