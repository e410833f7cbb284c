package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the network changes seen while registered, each as its time and the network state after
 * it.
 */
public class NetworkChangeMonitor {
    private final ArrayList<Long> times = new ArrayList<>();
    private final ArrayList<String> states = new ArrayList<>();
    private ConnectivityManager.NetworkCallback callback;

    private static class NetworkChangeMonitorInstance {
        private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    }

    private NetworkChangeMonitor() {
    }

    public static NetworkChangeMonitor getInstance() {
        return NetworkChangeMonitorInstance.INSTANCE;
    }

    public synchronized void register() {
        final Context context = TransceiverManager.getInstance().getAppContext();
        if (callback != null || context == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                record(context);
            }

            @Override
            public void onLost(Network network) {
                record(context);
            }
        };
        try {
            connectivity(context).registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        } catch (Exception e) {
            LogUtil.e("TGPATask", "register network callback error:" + e);
            callback = null;
        }
    }

    public synchronized void unregister() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (callback != null && context != null) {
            try {
                connectivity(context).unregisterNetworkCallback(callback);
            } catch (Exception e) {
                LogUtil.e("TGPATask", "unregister network callback error:" + e);
            }
        }
        callback = null;
        times.clear();
        states.clear();
    }

    /**
     * The changes from fromMs to toMs as "time:state;" entries, null when there were none.
     */
    public synchronized String getNetworkChangeInfo(long fromMs, long toMs) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times.size(); i++) {
            long time = times.get(i);
            if (time >= fromMs && time <= toMs) {
                builder.append(String.format(Locale.ENGLISH, "%d:%s;", time, states.get(i)));
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    private synchronized void record(Context context) {
        times.add(System.currentTimeMillis());
        states.add(NetUtil.getNetworkState(context));
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
