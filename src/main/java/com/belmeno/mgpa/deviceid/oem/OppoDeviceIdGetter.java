/*
 * Reads an open id from a vendor service that is told who is asking. requestDeviceId first
 * confirms the service package is installed with version code of at least 1; otherwise it reports
 * VENDOR_NOT_SUPPORT. Once bound, handleBinder calls getOpenId with this app's package name, the
 * SHA1 hex of its first signing signature and the type "OUID". It maps the answer to SUCCESS,
 * OAID_GET_NULL or OAID_GET_EXCEPTION. The helper methods share no state beyond context.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.aidl.OppoIdService;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

import java.security.MessageDigest;

public class OppoDeviceIdGetter extends BaseDeviceIdGetter {
    public OppoDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        if (!isOppoServiceAvailable()) {
            DeviceIdLogger.debug("This device is not support for getting oppo device id.");
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        } else {
            bindService(createOppoIntent(), new ServiceConnectionListener() {
                @Override
                public void onBindingSucceeded(IBinder binder) {
                    handleBinder(binder);
                }
            });
        }
    }

    private void handleBinder(IBinder binder) {
        try {
            OppoIdService idService = OppoIdService.OppoIdStub.asInterface(binder);
            // getSignatureHash returns null when the signatures can't be read or hashed, and that
            // null is passed to the service unchanged.
            String oaid = idService.getOpenId(context.getPackageName(), getSignatureHash(), "OUID");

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

    private boolean isOppoServiceAvailable() {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            // getPackageInfo throws NameNotFoundException for a missing package, and the catch
            // below turns that into false.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.heytap.openid", 0);
            if (packageInfo == null) {
                return false;
            }
            long versionCode = 0;
            // From API 28, getLongVersionCode gives the full 64-bit code; older releases only
            // expose the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            // A version code of 0 or below counts as unavailable.
            return versionCode>=1;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent createOppoIntent() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.heytap.openid",
                "com.heytap.openid.IdentifyService");
        intent.setComponent(componentName);
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        return intent;
    }

    // 应用签名的 SHA1 十六进制串
    private String getSignatureHash() {
        String packageName = context.getPackageName();
        Signature[] signatures = null;
        try {
            // If this lookup fails, signatures stays null and the method returns null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hash = null;
        if (signatures != null && signatures.length > 0) {
            // Only the first signature is hashed, even when the app has several.
            byte[] shaByte = signatures[0].toByteArray();
            try {
                MessageDigest shaDigest = MessageDigest.getInstance("SHA1");
                byte[] digestShaByte = shaDigest.digest(shaByte);
                StringBuilder sb = new StringBuilder();
                for (byte b : digestShaByte) {
                    // Each byte becomes exactly two lowercase hex digits: OR-ing with 0x100 forces
                    // three digits and substring(1, 3) drops the leading 1. For example, byte 0x0A
                    // gives 0x10A, then "10a", then "0a". A 20-byte SHA1 digest therefore becomes
                    // 40 characters.
                    sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                hash = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }
}
