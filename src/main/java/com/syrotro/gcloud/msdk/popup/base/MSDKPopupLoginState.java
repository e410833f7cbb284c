package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;

/**
 * The game and the player that popup requests are made for: game id and key from
 * requestRemoteConfig, the login from setLoginState.
 */
public class MSDKPopupLoginState {
    private static final MSDKPopupLoginState instance = new MSDKPopupLoginState();

    public String gameID = "";
    public String sdkKey = "";
    public int channelID;
    public String gOpenID = "";
    public String token = "";
    public String jwtToken = "";

    public static MSDKPopupLoginState getInstance() {
        return instance;
    }

    /**
     * A new start has no player logged in yet.
     */
    public void init(Context context) {
        channelID = 0;
        gOpenID = "";
        token = "";
        jwtToken = "";
    }
}
