package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's package and version, read once by init. Before init the values are "" and 0.
 */
public class AppUtil {
    private static String packageName = "";
    private static String versionName = "";
    private static int versionCode = 0;

    public static void init(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            LogUtil.e("TGPATask", "get package info error:" + e);
        }
    }

    public static String getGamePackageName() {
        return packageName;
    }

    public static String getAPPVersionName() {
        return versionName;
    }

    public static int getAPPVersionCode() {
        return versionCode;
    }
}
