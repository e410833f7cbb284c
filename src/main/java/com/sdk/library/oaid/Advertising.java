package com.sdk.library.oaid;

/**
 * Contract of the optional advertising id provider com.sdk.library.oaid.AdvertisingImpl.
 */
public interface Advertising {
    void advertising(OnAdvertisingListener listener);
}
