package com.syrotro.gcloud.msdk.core.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler);

    boolean isBackendSupported(int method, int scene, String seqID);

    boolean needOpenid2Uid(int method, MSDKFriendReqInfo reqInfo, String seqID);

    void queryFriends(String subChannel, int start, int count, boolean needQueryLogin, String seqID, String extras);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler);

    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerHandler);
}
