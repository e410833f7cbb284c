package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.File;

/**
 * MSDK's files on the device.
 */
public class FileUtils {

    /**
     * The external "itop" files folder, else (and for temporary files) the internal files folder.
     */
    public String filePathForMSDK(boolean isTemp) {
        Activity activity = MSDKPlatform.getActivityCur();
        File external = isTemp ? null : activity.getExternalFilesDir("itop");
        return (external != null ? external : activity.getFilesDir()).toString();
    }

    /**
     * Deletes the folder and all it holds; false when something stays.
     */
    public boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() ? !deleteDir(child) : !child.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
