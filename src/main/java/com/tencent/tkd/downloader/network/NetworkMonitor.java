package com.tencent.tkd.downloader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.tencent.tkd.downloader.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network and tells its listeners when its type changes.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    private final ConnectivityManager connectivityManager;
    private final List<NetworkSwitchListener> listeners = new CopyOnWriteArrayList<>();
    private NetworkType lastType;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        lastType = getNetworkType();
        // every network's changes, from API 21 (the default network's callback needs 24)
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NO_NETWORK;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public void addListener(NetworkSwitchListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAvailable(Network network) {
        checkSwitch();
    }

    @Override
    public void onLost(Network network) {
        checkSwitch();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        checkSwitch();
    }

    private synchronized void checkSwitch() {
        NetworkType type = getNetworkType();
        if (type != lastType) {
            Logger.log("TKD_DOWN::NetworkMonitor", "NETWORK_SWITCH [" + lastType + "] -> [" + type + "]");
            lastType = type;
            for (NetworkSwitchListener listener : listeners) {
                listener.onNetworkSwitch(type);
            }
        }
    }

    public interface NetworkSwitchListener {
        void onNetworkSwitch(NetworkType networkType);
    }
}
