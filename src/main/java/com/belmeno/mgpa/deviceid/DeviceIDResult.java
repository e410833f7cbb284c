package com.belmeno.mgpa.deviceid;

public enum DeviceIDResult {
    SUCCESS,
    OAID_GET_NULL,
    OAID_GET_EXCEPTION,
    VENDOR_NOT_SUPPORT
}
