// Stand-in for the performance monitor's server requests: it keeps the app id and open id it is set up with, once, and sends nothing.
package com.tencent.gcloud.gpm.reporter;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

public class RequestImp {
    public static String appId;
    public static String openId;

    public static synchronized void initOnce(Context context, String appId, String openId, DeviceInfoHelper deviceInfoHelper) {
        if (RequestImp.appId != null) {
            return;
        }
        RequestImp.appId = appId;
        RequestImp.openId = openId;
    }
}
