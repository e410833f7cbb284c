package com.sdk.library.oaid;

public interface OnAdvertisingListener {
    void onAdvertisingId(String advertisingId);
}
