package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.List;

/**
 * The application context of the mgpa parts, set once by init().
 */
public class AppUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * The main process is the one named after the package; a process that is not listed counts as main.
     */
    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return sContext.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static String getAppExFilesDir() {
        File dir = sContext.getExternalFilesDir(null);
        return (dir != null ? dir : sContext.getFilesDir()).getAbsolutePath();
    }
}
