/*
 * Checks a fast-switch request before it is used. checkInfo returns true only for non-null info
 * whose group is between 1 and 31. For example, 31 passes while 0 or 32 fails. Any failure is
 * logged with a reason and returns false.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.util.Log;

import com.mediatek.networkpolicymanager.sdk.INetworkPolicyService;

public final class FastSwitchChecker {
    public static final Object lock = new Object();
    public static FastSwitchChecker instance;

    public static boolean checkInfo(FastSwitchInfo info, INetworkPolicyService service) {
        String message;
        if (info != null) {
            if (info.group >= 32 || info.group < 1) {
                StringBuilder stringBuilder = new StringBuilder("[FastSwitch]: Unsupported group ");
                stringBuilder.append(info.group);
                message = stringBuilder.toString();
            } else {
                return true;
            }
        } else {
            // This branch is reached only when info is null.
            StringBuilder sb = new StringBuilder("[FastSwitch]: info is null:" + (info == null));
            sb.append(", service is null:");
            sb.append(false);
            message = sb.toString();
        }
        Log.e("NPMFastSwitch", "JXNPSSDK: null:" + message);
        return false;
    }
}
