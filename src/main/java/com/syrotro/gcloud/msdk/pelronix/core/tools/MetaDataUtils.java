package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

    /**
     * The application's meta-data value under key, as a string, or defaultValue when it is absent.
     */
    public static String readFromAppLN(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            MSDKLog.e("", "read meta-data " + key + " : " + e.getMessage());
        }
        return defaultValue;
    }
}
