/*
 * Reads an OAID by binding an intent that has a fixed action and is limited to one package, so the
 * service class inside that package is found by action matching. The listener hands the binder to
 * handleBinder, which reports one result to callback.onComplete. The result is SUCCESS with the
 * id, OAID_GET_NULL for null or empty, or OAID_GET_EXCEPTION when building the proxy or getOaid
 * throws.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.MsaCreatorIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

public class MsaCreatorDeviceIdGetter extends BaseDeviceIdGetter {

    public MsaCreatorDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        Intent intent = new Intent("android.service.action.msa");
        // setPackage makes the intent explicit while leaving the choice of service class to the
        // action.
        intent.setPackage("com.android.creator");
        bindService(intent, new ServiceConnectionListener() {

            @Override
            public void onBindingSucceeded(IBinder binder) {
                handleBinder(binder);
            }
        });
    }

    private void handleBinder(IBinder binder) {
        try {
            MsaCreatorIdService idService = MsaCreatorIdService.MsaCreatorIdStub.asInterface(binder);
            String oaid = idService.getOaid();

            if (TextUtils.isEmpty(oaid)) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                callback.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Exception e) {
            DeviceIdLogger.error("get device id exception!", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
