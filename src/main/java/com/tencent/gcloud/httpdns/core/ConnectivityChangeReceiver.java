package com.tencent.gcloud.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells each listener of a connectivity change, once per listener however often it was added.
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    private final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();

    void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DnsLog.d("Connectivity changed");
        for (NetworkChangeListener listener : listeners) {
            listener.onChange();
        }
    }
}
