package com.tencent.gcloud.gpm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The app's version and the device's brand and model, read once when the modules are built.
 */
public class DeviceInfoHelper {
    public String mAppDistVersion = "";
    public String mAppBuildVersion = "";
    public String mBrand = Build.BRAND;
    public String mModel = Build.MODEL;

    public DeviceInfoHelper(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mAppDistVersion = packageInfo.versionName;
            mAppBuildVersion = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            GPMLogger.e(e, "read app version failed");
        }
    }

    /**
     * True when the device's preferred ABI is x86 or x86_64, as on most emulators.
     */
    public static boolean isArch86() {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }
}
