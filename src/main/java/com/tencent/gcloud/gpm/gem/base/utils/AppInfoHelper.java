package com.tencent.gcloud.gpm.gem.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoHelper {

    /**
     * The channel the app was published on, from the manifest's "TDM_CHANNEL_ID" meta-data; 0
     * when there is none.
     */
    public static int getTdmChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt("TDM_CHANNEL_ID", 0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
