package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * The network the device is on, and the strength of its Wi-Fi and mobile signal.
 */
public class DevicesInfo {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_2G = 1;
    private static final int NETWORK_3G = 2;
    private static final int NETWORK_4G = 3;
    private static final int NETWORK_WIFI = 4;
    private static final int NETWORK_5G = 5;
    private static final int NETWORK_OTHER = 6;
    private static final String[] NETWORK_NAMES = {"none", "2g", "3g", "4g", "wifi", "5g", "other"};

    private static volatile int sSignalLevel = -1;
    private static boolean sSignalListening = false;

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * dBm, or -1 when unknown.
     */
    public static int getWifiRssi(Context context) {
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            return wifiInfo != null ? wifiInfo.getRssi() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Mbps, or -1 when unknown.
     */
    public static int getWifiLinkSpeed(Context context) {
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            return wifiInfo != null ? wifiInfo.getLinkSpeed() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The mobile signal level, 0 (none) to 4 (great), or -1 before the first reading.
     */
    public static int getSignalLevel() {
        return sSignalLevel;
    }

    public static synchronized void startMobileSignalListener(Context context) {
        if (sSignalListening) {
            return;
        }
        sSignalListening = true;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        // the listener calls back on the looper of the thread that creates it
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    telephonyManager.listen(new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            sSignalLevel = signalStrength.getLevel();
                        }
                    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (Exception e) {
                    GPMLogger.w("mobile signal listener failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The type of the active network: one of the NETWORK_ codes.
     */
    public static int getNetworkState(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_4G;
        }
    }

    /**
     * "none", "2g", "3g", "4g", "wifi", "5g" or "other".
     */
    public static String getNetworkName(Context context) {
        return NETWORK_NAMES[getNetworkState(context)];
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
