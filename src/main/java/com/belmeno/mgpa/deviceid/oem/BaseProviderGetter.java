package com.belmeno.mgpa.deviceid.oem;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

/**
 * A getter that reads its vendor's content provider instead of binding a service.
 */
public abstract class BaseProviderGetter extends BaseDeviceIdGetter {
    public BaseProviderGetter(Context context, IDeviceIDGetter callback) {
        super(context, callback);
    }
}
