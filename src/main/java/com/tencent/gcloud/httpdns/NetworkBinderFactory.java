package com.tencent.gcloud.httpdns;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

final class NetworkBinderFactory {

    /**
     * @param type a NetworkCapabilities transport: 0 cellular, 1 wifi, 2 bluetooth, 3 ethernet, 4 VPN
     */
    static NetworkBinder create(int type) {
        return new TransportBinding(type);
    }

    /**
     * Binds to the network that ConnectivityManager gives for a request of its transport.
     */
    private static final class TransportBinding extends NetworkBinding {
        private final int transportType;

        TransportBinding(int transportType) {
            this.transportType = transportType;
        }

        @Override
        public String getLogTag() {
            return "NetworkBinder(" + transportType + ")";
        }

        @Override
        public boolean checkPermission(Context context) {
            return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE);
        }

        @Override
        public boolean checkNetworkType(int networkType) {
            return -1 != networkType;
        }

        @Override
        public boolean registerCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
            return requestNetwork(transportType, context, networkCallback);
        }

        @Override
        public boolean checkAuxNetwork(Context context, Network network) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return null != caps && caps.hasTransport(transportType);
        }

        @Override
        public boolean checkNetworkState(Context context) {
            return NetworkCapabilities.TRANSPORT_WIFI != transportType
                    || ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        }

        @Override
        public boolean checkSimState(Context context) {
            return NetworkCapabilities.TRANSPORT_CELLULAR != transportType
                    || TelephonyManager.SIM_STATE_READY == ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        }

        @Override
        public boolean checkNetworkAvailable(Context context) {
            String feature = NetworkCapabilities.TRANSPORT_CELLULAR == transportType ? PackageManager.FEATURE_TELEPHONY
                    : NetworkCapabilities.TRANSPORT_WIFI == transportType ? PackageManager.FEATURE_WIFI : null;
            return null == feature || context.getPackageManager().hasSystemFeature(feature);
        }
    }
}
