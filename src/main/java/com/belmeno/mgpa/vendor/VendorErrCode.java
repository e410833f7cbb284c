package com.belmeno.mgpa.vendor;

public enum VendorErrCode {
    SUCCESS("0"),
    FAILED("-1"),
    OPPO_MOBILE_NOT_SUPPORT_SDK("-101"),
    TGPA_BINDER_AUTH_FAILED("-201"),
    TGPA_BINDER_NOT_SUPPORT("-202"),
    XIAOMI_MOBILE_NOT_SUPPORT_SDK("-301"),
    XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR("-302"),
    XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT("-303"),
    XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION("-304");

    private final String code;

    VendorErrCode(String code) {
        this.code = code;
    }

    public String getStringCode() {
        return code;
    }
}
