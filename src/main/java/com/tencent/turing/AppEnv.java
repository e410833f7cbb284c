package com.tencent.turing;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's version (the build tag's parts) and process name.
 */
public final class AppEnv {
    private AppEnv() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getTagPrefix(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static String getTagSuffix(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static String getRuntimeName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
