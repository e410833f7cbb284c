// Stand-in for the "Standin" channel's friend plugin and the social service it wraps: the account has no friends, and what it shares or sends goes nowhere.
package com.syrotro.gcloud.msdk.pelronix.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.login.StandinLogin;

import java.util.ArrayList;

/**
 * Each call answers through IT.onPluginRetCallback, to the caller's observer where it gives one;
 * the other ids are this stand-in's.
 */
public class StandinFriend implements IFriend {
    public static final int FRIEND_OBSERVER_ID = 301;
    public static final int METHOD_SHARE = 311;
    public static final int METHOD_SEND_MESSAGE = 312;
    public static final int METHOD_ADD_FRIEND = 313;
    public static final int METHOD_QUERY_FRIENDS = 314;

    public StandinFriend(String seqID) {
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler) {
        IT.onPluginRetCallback(observerHandler, new MSDKRet(METHOD_SHARE, 0), StandinLogin.CHANNEL);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler) {
        IT.onPluginRetCallback(observerHandler, new MSDKRet(METHOD_SEND_MESSAGE, 0), StandinLogin.CHANNEL);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler) {
        IT.onPluginRetCallback(observerHandler, new MSDKRet(METHOD_ADD_FRIEND, 0), StandinLogin.CHANNEL);
    }

    @Override
    public void queryFriends(String subChannel, int start, int count, boolean needQueryLogin, String seqID, String extras) {
        MSDKFriendRet ret = new MSDKFriendRet();
        ret.methodNameID = METHOD_QUERY_FRIENDS;
        ret.friendInfoList = new ArrayList<>();
        IT.onPluginRetCallback(FRIEND_OBSERVER_ID, ret, StandinLogin.CHANNEL);
    }

    /**
     * The channel has no backend of its own.
     */
    @Override
    public boolean isBackendSupported(int method, int scene, String seqID) {
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int method, MSDKFriendReqInfo reqInfo, String seqID) {
        return false;
    }
}
