package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screens; debug and info lines only when MSDK_POLICY_DEBUG is set.
 */
public class MSDKPolicyLog {
    private static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(MSDKPolicyHelper.LOG_TAG, msg);
    }
}
