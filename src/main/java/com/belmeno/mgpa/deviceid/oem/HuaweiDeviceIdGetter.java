/*
 * Obtains an OAID in two stages. requestDeviceId first reads a global setting and reports SUCCESS
 * at once if it holds text. Otherwise requestDeviceIdByService picks a package to bind and reads
 * the id over the binder. The binder calls run on a new thread started from the binding listener,
 * so callback.onComplete may arrive on that thread. The settings path and handleBinder each end in
 * one onComplete call with SUCCESS, OAID_GET_NULL or OAID_GET_EXCEPTION.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.HuaweiIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;
import com.belmeno.mgpa.deviceid.util.PackageInstallChecker;

/**
 * Tries the pps_oaid global setting first. It binds to the open-ID service only when that setting
 * yields null or an empty string.
 */
public class HuaweiDeviceIdGetter extends BaseDeviceIdGetter {
    public HuaweiDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        // The limit flag is only logged and does not change which path is taken.
        boolean limit_track = isTrackLimitedInSettings();
        String oaid = getOaidFromSettings();
        DeviceIdLogger.debug("get device id by setting, limit: " + limit_track + " , oaid: " + oaid);
        // Settings.Global.getString returns null for a missing key. Any non-empty value is reported
        // as SUCCESS without binding.
        if (!TextUtils.isEmpty(oaid)) {
            DeviceIdLogger.info("get huawei device id by setting success!");
            callback.onComplete(DeviceIDResult.SUCCESS, oaid);
        } else {
            requestDeviceIdByService();
        }
    }

    public void requestDeviceIdByService() {
        DeviceIdLogger.info("get huawei device id by setting failed! now try service.");
        String service_pkg = "com.huawei.hwid";
        // The first installed package of the two account packages wins. If neither is installed,
        // the hms package is used without checking that it is present.
        if (!PackageInstallChecker.isInstalled(context, "com.huawei.hwid")) {
            service_pkg = "com.huawei.hwid.tv";
            if (!PackageInstallChecker.isInstalled(context, "com.huawei.hwid.tv")) {
                service_pkg = "com.huawei.hms";
            }
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(service_pkg);
        bindService(intent, new ServiceConnectionListener() {
            @Override
            public void onBindingSucceeded(IBinder binder) {
                DeviceIdLogger.info("huawei device id service connected success! start to check oaid!");
                // 在新线程中获取 oaid
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleBinder(binder);
                    }
                }).start();
            }
        });
    }

    private String getOaidFromSettings() {
        try {
            // A missing key yields null, and any exception is also turned into null, so both cases
            // fall through to the service path.
            return Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Boolean.parseBoolean is true only for the text "true", ignoring case; null or any other
     * value gives false.
     */
    private boolean isTrackLimitedInSettings() {
        return Boolean.parseBoolean(Settings.Global.getString(context.getContentResolver(), "pps_track_limit"));
    }

    private void handleBinder(IBinder binder) {
        try {
            HuaweiIdService idService = HuaweiIdService.HuaweiIdStub.asInterface(binder);
            String oaid = idService.getOaid();
            // The limit-tracking flag is only logged, so a device that limits tracking but returns
            // an id still reports SUCCESS.
            boolean limitTrack = idService.isLimitTracking();

            DeviceIdLogger.debug("huawei device limit status: " + limitTrack + " , oaid: " + oaid );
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
