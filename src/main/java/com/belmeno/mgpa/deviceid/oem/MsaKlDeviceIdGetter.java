/*
 * Reads an OAID from an MSA service package. requestDeviceId first checks that the package is
 * installed and reports VENDOR_NOT_SUPPORT without binding if it is not. Otherwise it binds an
 * intent with a fixed component, action and two extras, and the listener hands the binder to
 * handleBinder. handleBinder reports SUCCESS, OAID_GET_NULL or OAID_GET_EXCEPTION through
 * callback.onComplete.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.MsaKlIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;
import com.belmeno.mgpa.deviceid.util.PackageInstallChecker;

public class MsaKlDeviceIdGetter extends BaseDeviceIdGetter {
    public MsaKlDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        if (!PackageInstallChecker.isInstalled(context, "com.mdid.msa")) {
            DeviceIdLogger.debug("This device is not support for getting device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        } else {
            Intent intent = new Intent();
            ComponentName cm = new ComponentName("com.mdid.msa",
                    "com.mdid.msa.service.MsaKlService");
            intent.setComponent(cm);
            intent.setAction("com.bun.msa.action.start.service");
            // The extras carry this app's own package name and a runinset flag of true, and they
            // travel only on the bind intent, not in the later getOaid call.
            intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
            intent.putExtra("com.bun.msa.param.runinset", true);
            bindService(intent, new ServiceConnectionListener() {
                @Override
                public void onBindingSucceeded(IBinder binder) {
                    handleBinder(binder);
                }
            });
        }
    }

    /**
     * This method is public, so code outside the class can call it with any binder. It makes one
     * blocking getOaid call on the calling thread and always ends in exactly one onComplete.
     */
    public void handleBinder(IBinder binder) {
        try {
            MsaKlIdService idService = MsaKlIdService.MsaKlIdStub.asInterface(binder);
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
