package com.belmeno.mgpa.bgdownload.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.belmeno.mgpa.toolkit.util.AppUtil;

/**
 * What the pre-download keeps between its processes: the last job's file list json (with the app version
 * that wrote it) and the bytes downloaded.
 */
public class DownloadCache {
    private static final String PREFS = "mgpa_bgdownload";

    private static SharedPreferences prefs() {
        return AppUtil.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long appVersion() {
        Context context = AppUtil.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Drops the job info that another version of the app cached.
     */
    public static void clearStaleCache() {
        if (prefs().getLong("jobVersion", appVersion()) != appVersion()) {
            prefs().edit().remove("job").remove("jobVersion").apply();
        }
    }

    public static void saveJobInfo(String json) {
        prefs().edit().putString("job", json).putLong("jobVersion", appVersion()).apply();
    }

    public static String getJobInfo() {
        return prefs().getString("job", null);
    }

    public static void saveDownloadedSize(long size) {
        prefs().edit().putLong("downloadedSize", size).apply();
    }
}
