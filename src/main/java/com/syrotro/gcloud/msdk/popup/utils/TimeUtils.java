package com.syrotro.gcloud.msdk.popup.utils;

/**
 * The popup server's clock: the device clock moved by the offset measured around the config
 * request, so validity windows hold whatever time the device is set to.
 */
public class TimeUtils {
    private static long requestStart;
    private static volatile long offset;

    public static void initStart() {
        requestStart = System.currentTimeMillis();
    }

    /**
     * serverMs is the server's time when it answered; 0 (no answer) keeps the offset as it is.
     */
    public static void initEnd(long serverMs) {
        if (serverMs <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        offset = serverMs + (now - requestStart) / 2 - now;
    }

    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }
}
