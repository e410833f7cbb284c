/*
 * Reads an OAID from a vendor service. requestDeviceId builds an explicit intent for a fixed
 * component and action and hands it to the inherited bindService. The listener then passes the
 * returned binder to handleBinder. handleBinder reports exactly one outcome to
 * callback.onComplete: SUCCESS with the id, OAID_GET_NULL when the id is null or empty, or
 * OAID_GET_EXCEPTION if building the proxy or the remote call throws.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.AsusIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

public class AsusDeviceIdGetter extends BaseDeviceIdGetter {

    public AsusDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        // 使用服务
        Intent intent = new Intent();
        // The component is set, so this one service class is the target and the action does not
        // choose which service resolves.
        ComponentName cm = new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        intent.setComponent(cm);
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        bindService(intent, new ServiceConnectionListener() {
            @Override
            public void onBindingSucceeded(IBinder binder) {
                handleBinder(binder);
            }
        });
    }

    /**
     * No thread is started here, so the blocking getOaid call runs on whichever thread invokes the
     * listener.
     */
    private void handleBinder(IBinder binder) {
        try {
            AsusIdService idService = AsusIdService.AsusIdStub.asInterface(binder);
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
