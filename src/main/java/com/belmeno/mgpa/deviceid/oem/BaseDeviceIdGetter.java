package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

/**
 * A getter that asks its vendor's id service. A service that can't be bound means the vendor
 * gives no id on this device.
 */
public abstract class BaseDeviceIdGetter {
    protected final Context context;
    protected final IDeviceIDGetter callback;

    public BaseDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract void requestDeviceId();

    /**
     * Binds the service and hands its binder to the listener, then unbinds.
     */
    protected void bindService(Intent intent, final ServiceConnectionListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                listener.onBindingSucceeded(service);
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DeviceIdLogger.error("bind device id service exception!", e);
            bound = false;
        }
        if (!bound) {
            DeviceIdLogger.debug("bind device id service failed: " + intent);
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                DeviceIdLogger.error("unbind device id service exception!", e);
            }
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        }
    }

    public interface ServiceConnectionListener {
        void onBindingSucceeded(IBinder binder);
    }
}
