package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.HashMap;

public class WifiUtil {
    /**
     * "strength": the RSSI in dBm of the current Wi-Fi, "" when it can't be read.
     */
    public static HashMap<String, String> getWifiInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("strength", "");
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            map.put("strength", String.valueOf(manager.getConnectionInfo().getRssi()));
        } catch (Exception e) {
            LogUtil.i("TGPATask", "read wifi error:" + e);
        }
        return map;
    }
}
