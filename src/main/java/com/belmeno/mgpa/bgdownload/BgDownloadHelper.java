package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.util.DownloadUtil;

/**
 * The hotfix downloader's names for DownloadUtil.
 */
public class BgDownloadHelper {
    public static class Util {
        public static long getAvailableSpace() {
            return DownloadUtil.getFreeSpace();
        }

        public static String getDownloadDir() {
            return DownloadUtil.getDownloadPath();
        }

        public static String formatSpeed(long bytesPerSecond) {
            return DownloadUtil.formatSpeed(bytesPerSecond);
        }
    }
}
