/*
 * Static helpers the policy activities use to read the launching activity's manifest meta-data,
 * check permissions requested in the manifest, locate the result file, read asset files and start
 * the target activity by class name. Meta-data lookups fall back to an empty Bundle, so callers
 * get default values rather than null.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Help class for getting information from AndroidManifest
 */

public class MSDKPolicyHelper {
    public static final String LOG_TAG               = "MSDKPolicyActivity";

    public static final String IS_MSDK_V5            = "IS_MSDK_V5";
    public static final String MSDK_POLICY_DEBUG     = "MSDK_POLICY_DEBUG";

    /**
     * IS_MSDK_V5 defaults to true, so without that meta-data a relative name is looked up in the
     * app's files directory; with false it goes through the database path.
     */
    static public boolean isFileExist(Context context, String fileName) {
        Bundle data = getMetaDataInActivity(context);
        boolean isMSDKV5 = data.getBoolean(IS_MSDK_V5, true);
        File absolutePath = null;

        if (isMSDKV5) {
            absolutePath = getAbsoluteFilePathV5(context, fileName);
        } else {
            absolutePath = getAbsoluteFilePathV3(context, fileName);
        }

        return absolutePath.exists();
    }

    static public void showToast(Context context, String content) {
        Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * A fileName that already names an existing regular file is used as it is; otherwise it is
     * resolved under the app's internal files directory, so "result.dat" becomes the files
     * directory path plus "/result.dat".
     */
    static private File getAbsoluteFilePathV5(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            String father = context.getFilesDir().toString();
            file = new File(father + File.separator + fileName);
        }

        return file;
    }

    /**
     * Same rule as the V5 lookup, but relative names resolve through getDatabasePath.
     */
    static private File getAbsoluteFilePathV3(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            file = new File(context.getDatabasePath(fileName).toString());
        }

        return file;
    }

    /**
     * The context must be an Activity. Otherwise the cast throws, the error is logged and an empty
     * Bundle comes back, as it also does when the activity has no meta-data.
     */
    static public Bundle getMetaDataInActivity(Context context) {
        try {
            ActivityInfo ai = ((Activity)context).getPackageManager().getActivityInfo(((Activity) context).getComponentName(),PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("getMetaDataInActivity : " + e.getMessage());
        }
        return new Bundle();
    }

    /**
     * Resolves the class by name, copies all extras of the given intent and starts the activity. A
     * null or unknown name throws inside the try, is only logged, and nothing starts.
     */
    static public void gotoActivityByName(Context context, String activityName, Intent i) {
        MSDKPolicyLog.d("gotoActivityByName : " + activityName);
        try {
            Class<?> activityClass = Class.forName(activityName);
            Intent intent = new Intent(context, activityClass);
            intent.putExtras(i);
            context.startActivity(intent);
        } catch (Exception e) {
            MSDKPolicyLog.d("gotoActivityByName : " + e.getMessage());
        }
    }

    /**
     * Exact string match against the permissions the package requests in its manifest; any lookup
     * failure yields false.
     */
    static public boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String requestedPermission : packageInfo.requestedPermissions) {
                    if (requestedPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("hasPermissionInManifest : " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns null when the asset can't be opened; otherwise a buffer sized by available() and
     * filled by a single read.
     */
    static public byte[] readFileFromAssets(Context context, String fileName) {
        byte[] data = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            int size = in.available();
            data = new byte[size];
            int result = in.read(data);
            if (result == -1) {
                MSDKPolicyLog.e("read from asset error");
            }
        } catch (IOException e) {
            MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {
                    MSDKPolicyLog.e("readFileFromAssets : " + ioException.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Debug logging is on only when the MSDK_POLICY_DEBUG meta-data is true.
     */
    static public boolean isDebug(Context context) {
        Bundle meta = getMetaDataInActivity(context);
        return (meta.getBoolean(MSDK_POLICY_DEBUG, false));
    }
}
