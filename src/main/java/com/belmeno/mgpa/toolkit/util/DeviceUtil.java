package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtil {
    public static boolean isWifiConnect() {
        ConnectivityManager cm = (ConnectivityManager) AppUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getProductManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getProductBrand() {
        return Build.BRAND;
    }
}
