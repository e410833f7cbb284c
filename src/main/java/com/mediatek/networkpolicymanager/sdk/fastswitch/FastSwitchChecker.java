package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.util.Log;

import com.mediatek.networkpolicymanager.sdk.INetworkPolicyService;

public final class FastSwitchChecker {
    public static final Object lock = new Object();
    public static FastSwitchChecker instance;

    /**
     * Accepts info only when its group is in the range 1 to 31. Null info or any other group is
     * logged and rejected. service is never read.
     */
    public static boolean checkInfo(FastSwitchInfo info, INetworkPolicyService service) {
        String str;
        String str2 = "NPMFastSwitch";
        String str3 = "[FastSwitch]: Unsupported group ";
        String str4 = "JXNPSSDK: null:";
        if (info != null) {
            int i = info.group;
            // Group 0 or 32 fails, while group 31 passes.
            if (i >= 32 || i < 1) {
                StringBuilder stringBuilder = new StringBuilder(str3);
                stringBuilder.append(info.group);
                str = stringBuilder.toString();
            } else {
                return true;
            }
        } else {
            StringBuilder sb = new StringBuilder("[FastSwitch]: info is null:" + (info == null));
            sb.append(", service is null:");
            sb.append(false);
            str = sb.toString();
        }
        Log.e(str2, str4 + str);
        return false;
    }
}
