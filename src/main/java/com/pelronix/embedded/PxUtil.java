package com.pelronix.embedded;

import android.app.Activity;

import java.io.File;

public class PxUtil {
    /**
     * The external cache directory, or the internal one when there is no external storage.
     */
    public static String getCachePath(Activity activity) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
