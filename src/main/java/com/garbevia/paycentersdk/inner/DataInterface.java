/*
 * Holds the delivery settings, which are a public key, a platform serial number and a delivery
 * URL, in one shared instance. Each setter updates the field and writes the same key to
 * preferences through SdkUtils, while initData reads all three back. The static debug flag sits
 * beside them and is set by PayCenterImpl.init.
 */
package com.garbevia.paycentersdk.inner;

import android.content.Context;

import garbevia.http.SdkUtils;

public class DataInterface {
    public String platformSerialNo;
    public String provideUrl;
    public String publicKeyStr;
    /**
     * Single shared instance that PayCenterImpl writes into.
     */
    public static DataInterface instance = new DataInterface();
    public static boolean debug = false;

    public String getPlatformSerialNo() {
        return platformSerialNo;
    }

    public String getProvideUrl() {
        return provideUrl;
    }

    public String getPublicKeyStr() {
        return publicKeyStr;
    }

    /**
     * The in-memory value and the stored preference are kept equal, so a later initData returns
     * this value.
     */
    public void setPlatformSerialNo(Context context, String platformSerialNo) {
        this.platformSerialNo = platformSerialNo;
        SdkUtils.putPref(context, "platformSerialNo", platformSerialNo);
    }

    public void setProvideUrl(Context context, String provideUrl) {
        this.provideUrl = provideUrl;
        SdkUtils.putPref(context, "provideUrl", provideUrl);
    }

    public void setPublicKeyStr(Context context, String publicKeyStr) {
        this.publicKeyStr = publicKeyStr;
        SdkUtils.putPref(context, "publicKeyStr", publicKeyStr);
    }

    /**
     * Replaces all three fields from preferences, including any set in memory since the last save.
     */
    public void initData(Context context) {
        this.publicKeyStr = SdkUtils.getPref(context, "publicKeyStr");
        this.platformSerialNo = SdkUtils.getPref(context, "platformSerialNo");
        this.provideUrl = SdkUtils.getPref(context, "provideUrl");
    }
}
