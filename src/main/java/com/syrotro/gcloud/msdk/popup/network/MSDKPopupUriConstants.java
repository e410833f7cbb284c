package com.syrotro.gcloud.msdk.popup.network;

/**
 * The popup service's base url. requestRemoteConfig sets it; the game's MSDKConfig.ini gives it
 * as MSDK_POP_URL.
 */
public class MSDKPopupUriConstants {
    public static String HOST = "";

    static final String PATH_GET_INFO = "/popup/info";
}
