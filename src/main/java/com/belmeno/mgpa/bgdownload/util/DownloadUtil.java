package com.belmeno.mgpa.bgdownload.util;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.io.File;
import java.util.Locale;

public class DownloadUtil {
    /**
     * The app's private folder for pre-downloaded files.
     */
    public static String getDownloadPath() {
        return new File(AppUtil.getAppContext().getFilesDir(), "bgdownload").getAbsolutePath();
    }

    public static long getFreeSpace() {
        return AppUtil.getAppContext().getFilesDir().getUsableSpace();
    }

    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + "B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }
}
