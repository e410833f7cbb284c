/*
 * Reads an OAID from a content provider instead of a bound service. requestDeviceId queries a
 * fixed URI with "oaid" as the only selection argument and maps the cursor to one
 * callback.onComplete result. A null cursor means VENDOR_NOT_SUPPORT, an empty cursor or empty
 * value means OAID_GET_NULL, and a thrown exception means OAID_GET_EXCEPTION. The finally block
 * closes any cursor that was returned.
 */
package com.belmeno.mgpa.deviceid.oem;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceIdLogger;

public class MeizuDeviceIdGetter extends BaseProviderGetter {
    public MeizuDeviceIdGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }

    @Override
    public void requestDeviceId() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor idCursor = null;
        try {
            // The availability check only feeds this log line; the query runs whether or not the
            // provider resolves.
            DeviceIdLogger.debug("the device support to get id: " + isProviderAvailable());
            idCursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"},
                    null);
            if (null == idCursor) {
                callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            } else if (!idCursor.moveToFirst()) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                // Only the first row is read, through its "value" column.
                String value = idCursor.getString(idCursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                } else {
                    callback.onComplete(DeviceIDResult.SUCCESS, value);
                    // code and expired are read only for the debug log below and do not affect the
                    // reported result.
                    int code = idCursor.getInt(idCursor.getColumnIndex("code"));
                    long expired = idCursor.getLong(idCursor.getColumnIndex("expired"));

                    DeviceIdLogger.debug("get device info code: %d, expired: %d", code, expired);
                }
            }
        } catch (Exception e) {
            DeviceIdLogger.error("get device id exception.", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        } finally {
            if (idCursor != null) {
                idCursor.close();
            }
        }
    }

    /**
     * Returns false both when no provider is registered for the authority and when the lookup
     * throws.
     */
    private boolean isProviderAvailable() {
        try {
            ProviderInfo info = context.getPackageManager().resolveContentProvider(
                    "com.meizu.flyme.openidsdk", 0);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }
}
