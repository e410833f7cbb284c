package com.belmeno.mgpa.deviceid.util;

import android.content.Context;

public class PackageInstallChecker {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
