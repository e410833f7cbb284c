// Stand-in for a phone maker's standard game-binder SDK: binds the maker's game performance service and passes the calls on.
package com.belmeno.mgpa.vendor.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.binder.callback.BinderSystemCallback;

/**
 * The service answers to the intent of its protocol ("binder1", "binder2", ...). Until it is bound,
 * the calls find no support and no data.
 */
public class BinderManager {
    private final String protocol;
    private volatile Service service;

    public BinderManager(int version) {
        this("binder" + version);
    }

    protected BinderManager(String protocol) {
        this.protocol = protocol;
    }

    public static Intent serviceIntent(String protocol) {
        return new Intent("com.vendor.gameservice." + protocol).setPackage("com.vendor.gameservice");
    }

    /**
     * Calls back once the service is bound, and never when it can't be.
     */
    public void bind(Context context, final BinderBindCallback callback) {
        context.bindService(serviceIntent(protocol), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof Service) {
                    service = (Service) binder;
                    callback.bindCallBack();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * 0 supported, 1 this app refused, -1 not supported (no service).
     */
    public int getSupportState() {
        Service s = service;
        return s == null ? -1 : s.getSupportState();
    }

    public String getSupportStrategy() {
        Service s = service;
        return s == null ? null : s.getSupportStrategy();
    }

    public String getSystemData(int key, String value) {
        Service s = service;
        return s == null ? null : s.getSystemData(key, value);
    }

    public void updateGameInfo(String json) {
        Service s = service;
        if (s != null) {
            s.updateGameInfo(json);
        }
    }

    public void registerCallback(BinderSystemCallback callback) {
        Service s = service;
        if (s != null) {
            s.registerCallback(callback);
        }
    }

    /**
     * What the maker's service answers on its binder.
     */
    public interface Service {
        int getSupportState();

        String getSupportStrategy();

        String getSystemData(int key, String value);

        void updateGameInfo(String json);

        void registerCallback(BinderSystemCallback callback);
    }
}
