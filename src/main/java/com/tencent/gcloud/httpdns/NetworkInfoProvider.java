package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

final class NetworkInfoProvider {

    /**
     * The transport of the default network (NetworkCapabilities.TRANSPORT_CELLULAR 0, WIFI 1, ...
     * VPN 4), or -1 when there is none.
     */
    static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        for (int type = 0; null != caps && type < 5; type++) {
            if (caps.hasTransport(type)) {
                return type;
            }
        }
        return -1;
    }
}
