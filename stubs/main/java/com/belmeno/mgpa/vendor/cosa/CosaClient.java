// Stand-in for a phone maker's Cosa game-service client: binds the maker's Cosa service and passes the calls on.
package com.belmeno.mgpa.vendor.cosa;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.binder.BinderManager;

/**
 * The service answers to the "cosa" intent. Until it is bound, getService is null and the calls
 * find no data.
 */
public class CosaClient {
    private volatile CosaBinder service;

    public void bindService(Context context, final CosaServiceCallback callback) {
        boolean bound = context.bindService(BinderManager.serviceIntent("cosa"), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof CosaBinder) {
                    service = (CosaBinder) binder;
                    callback.onBindSuccess(service);
                } else {
                    callback.onBindFailed();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            callback.onBindFailed();
        }
    }

    public Object getService() {
        return service;
    }

    public String getStrategySupport() {
        CosaBinder s = service;
        return s == null ? null : s.getStrategySupport();
    }

    /**
     * The request is {"key name": fields}.
     */
    public String getSystemData(String request) {
        CosaBinder s = service;
        return s == null ? null : s.getSystemData(request);
    }

    public void updateGameInfo(String json) {
        CosaBinder s = service;
        if (s != null) {
            s.updateGameInfo(json);
        }
    }

    public void registerCallback(CosaDataCallback callback) {
        CosaBinder s = service;
        if (s != null) {
            s.registerCallback(callback);
        }
    }
}
