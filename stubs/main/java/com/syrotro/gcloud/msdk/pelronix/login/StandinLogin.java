// Stand-in for the "Standin" channel's login plugin and the sign-in service it wraps: one channel account of this device, signed in at once.
package com.syrotro.gcloud.msdk.pelronix.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

import java.util.UUID;

/**
 * Each result goes to the script VM through IT.onPluginRetCallback. The observer and method ids
 * are this stand-in's: the core's own are not known here.
 */
public class StandinLogin implements LoginInterface, AutoLoginInterface {
    public static final String CHANNEL = "Standin";
    public static final int CHANNEL_ID = 99;
    public static final int LOGIN_OBSERVER_ID = 101;
    public static final int METHOD_LOGIN = 111;
    public static final int METHOD_AUTO_LOGIN = 112;
    public static final int METHOD_LOGOUT = 113;
    public static final int RET_NOT_SIGNED_IN = 1;

    private static final String ACCOUNT = UUID.randomUUID().toString();
    private static boolean signedIn = false;

    public StandinLogin(String seqID) {
    }

    @Override
    public void login(MSDKLoginParams params) {
        signedIn = true;
        answer(METHOD_LOGIN, 0, params.seqID);
    }

    /**
     * Signs in again only while the channel still has the account signed in.
     */
    @Override
    public void autoLogin(MSDKLoginParams params) {
        answer(METHOD_AUTO_LOGIN, signedIn ? 0 : RET_NOT_SIGNED_IN, params.seqID);
    }

    @Override
    public void logout(MSDKBaseParams params) {
        signedIn = false;
        answer(METHOD_LOGOUT, 0, params.seqID);
    }

    private void answer(int methodNameID, int retCode, String seqID) {
        MSDKLoginPluginInfo info = new MSDKLoginPluginInfo(methodNameID);
        info.retCode = retCode;
        info.retMsg = retCode == 0 ? "success" : "not signed in";
        info.channel = CHANNEL;
        info.channelID = CHANNEL_ID;
        info.seqID = seqID;
        if (retCode == 0 && methodNameID != METHOD_LOGOUT) {
            info.channelOpenID = ACCOUNT;
        }
        IT.onPluginRetCallback(LOGIN_OBSERVER_ID, info, CHANNEL);
    }
}
