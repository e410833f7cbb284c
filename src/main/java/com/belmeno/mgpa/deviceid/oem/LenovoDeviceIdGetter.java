/*
 * Reads an OAID from a vendor service. requestDeviceId binds an intent that names one component
 * and sets no action, and the listener passes the binder to handleBinder. handleBinder makes one
 * getOaid call and reports a single result to callback.onComplete: SUCCESS with the id,
 * OAID_GET_NULL for null or empty, or OAID_GET_EXCEPTION if building the proxy or the call throws.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.LenovoIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

public class LenovoDeviceIdGetter extends BaseDeviceIdGetter {

    public LenovoDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        // 使用服务
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.zui.deviceidservice",
                "com.zui.deviceidservice.DeviceidService");
        intent.setComponent(cn);
        bindService(intent, new ServiceConnectionListener() {
            @Override
            public void onBindingSucceeded(IBinder binder) {
                handleBinder(binder);
            }
        });
    }

    /**
     * No thread is started here, so getOaid, a blocking remote call, runs on whatever thread calls
     * the listener.
     */
    private void handleBinder(IBinder binder) {
        try {
            LenovoIdService idService = LenovoIdService.LenovoIdStub.asInterface(binder);
            String oaid = idService.getOaid();

            if (TextUtils.isEmpty(oaid)) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                callback.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Exception e) {
            DeviceIdLogger.error("get device id exception!",e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
