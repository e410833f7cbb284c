package com.belmeno.mgpa.vendor;

public interface ServerConnectionListener {
    void onConnectSuccess(VendorBridgeType type);

    void onConnectFail();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);

    void onConnectFinished();

    void onConnectionBroken();
}
