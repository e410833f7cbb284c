package com.tencent.gcloud.gpm.apm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The Wi-Fi calls that the wifi package makes by reflection.
 */
public class WifiHelper {

    public static String getBSSIDByJar(WifiInfo wifiInfo) {
        return wifiInfo.getBSSID();
    }

    public static List<ScanResult> getScanResultsByJar(WifiManager wifiManager) {
        return wifiManager.getScanResults();
    }

    public static boolean startScanByJar(WifiManager wifiManager) {
        return wifiManager.startScan();
    }
}
