package com.belmeno.mgpa.vendor;

/**
 * Phone info keys, numbered in order: keys from SUPPORT_DUAL_WIFI on came later than the first
 * vendor protocols.
 */
public enum VendorKey {
    UNKNOWN(-1, "unknown"),
    UNIQUE_ID(1, "uniqueId"),
    TEMPERATURE_LEVEL(2, "temperatureLevel"),
    FREQUENCY_SIGNAL(3, "frequencySignal"),
    FREQUENCY_LEVEL(4, "frequencyLevel"),
    STRATEGY_SUPPORT(5, "strategySupport"),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(6, "preDownloadServiceSwitch"),
    SUPPORT_DUAL_WIFI(7, "supportDualWifi"),
    STA_STATUS(8, "staStatus"),
    AVAILABLE_BSS_LIST(9, "availableBssList"),
    DEVICE_TEMP(10, "deviceTemp");

    private final int key;
    private final String keyStr;

    VendorKey(int key, String keyStr) {
        this.key = key;
        this.keyStr = keyStr;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * The key of that name; UNKNOWN for any other name.
     */
    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey key : values()) {
            if (key.keyStr.equals(keyStr)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}
