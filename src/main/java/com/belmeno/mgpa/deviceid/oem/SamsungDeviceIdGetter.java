/*
 * Reads an OAID from a vendor service after checking that its package is installed. If it is not,
 * the code logs under a fixed tag and reports VENDOR_NOT_SUPPORT without binding. If it is
 * installed, requestDeviceId binds an intent naming one component with no action, and the listener
 * hands the binder to handleBinder. handleBinder reports SUCCESS with the id, OAID_GET_NULL for
 * null or empty, or OAID_GET_EXCEPTION if building the proxy or getOaid throws.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.SamsungIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;
import com.belmeno.mgpa.deviceid.util.PackageInstallChecker;

public class SamsungDeviceIdGetter extends BaseDeviceIdGetter {
    public SamsungDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        if (!PackageInstallChecker.isInstalled(context, "com.samsung.android.deviceidservice")) {
            // This message goes through android.util.Log directly rather than DeviceIdLogger, so
            // it appears under its own tag.
            Log.d("MTGPA_IDGetter", "This device is not support for getting device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        } else {
            // 使用服务
            Intent intent = new Intent();
            ComponentName cm = new ComponentName("com.samsung.android.deviceidservice",
                    "com.samsung.android.deviceidservice.DeviceIdService");
            intent.setComponent(cm);
            bindService(intent, new ServiceConnectionListener() {
                @Override
                public void onBindingSucceeded(IBinder binder) {
                    handleBinder(binder);
                }
            });
        }
    }

    /**
     * No thread is started here, so the blocking getOaid call runs on whichever thread invokes the
     * listener.
     */
    private void handleBinder(IBinder binder) {
        try {
            SamsungIdService idService = SamsungIdService.SamsungIdStub.asInterface(binder);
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
