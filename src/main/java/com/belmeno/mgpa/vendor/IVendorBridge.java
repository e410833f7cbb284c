package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * One phone vendor's game service, as a link in the chain of bridges that are tried in turn.
 */
public interface IVendorBridge {
    IVendorBridge getSuccessor();

    void setSuccessor(IVendorBridge successor);

    VendorBridgeType getBridgeType();

    void checkVendorServer();

    VendorErrCode isAvailable();

    boolean isSSPAvailable();

    void updateGameInfo(String json);

    void updateGameInfo(int key, String val);

    void updateGameInfo(HashMap<Integer, String> infoMap);

    void updateGameInfoToSSP(int key, String val);

    void updateGameInfoToSSP(HashMap<Integer, String> infoMap);

    String getSSPHardwareData();

    String getSystemData(VendorKey key, String fields);

    void checkSuccessor();

    interface LogTool {
        void debug(String msg);

        void print(String msg);

        void error(String msg);

        boolean isDebugMode();
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }

    /**
     * What a bridge tells of its vendor: that it connected, the phone info it sends, and the end of
     * the check.
     */
    interface BridgeCallback {
        void onConnectSuccess(IVendorBridge bridge);

        void onUpdatePhoneInfo(VendorKey key, String value);

        void onUpdatePhoneInfo(String key, String value);

        void onConnectFinished();
    }
}
