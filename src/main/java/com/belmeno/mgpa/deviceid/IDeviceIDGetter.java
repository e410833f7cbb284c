package com.belmeno.mgpa.deviceid;

/**
 * Told once how a device id request ended: the id with SUCCESS, null otherwise.
 */
public interface IDeviceIDGetter {
    void onComplete(DeviceIDResult result, String id);
}
