/*
 * Routes friend calls for a named channel to an IFriend plugin that is built by reflection and
 * cached per channel. Request JSON is parsed into MSDKFriendReqInfo and the plugin is resolved on
 * the caller's thread, so bad JSON or a failed load throws to the caller. addFriend, sendMessage,
 * share and queryFriends then post the plugin call through ThreadUtils.runOnMainThread and return
 * nothing. isBackendSupported and needOpenid2Uid instead call the plugin directly and return its
 * answer.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.util.HashMap;

public class MSDKPluginFriend {
    /**
     * Maps channel name to plugin. Entries are never removed, so one instance per channel serves
     * every later call.
     */
    private static HashMap<String, IFriend> friendPlugins = new HashMap<>();

    public static void addFriend(String channel, String reqInfoJson, final String seqID, final int observerHandler) throws Exception {
        // The JSON is parsed first, so malformed input throws JSONException before any plugin is
        // loaded for the channel.
        final MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(reqInfoJson);
        final IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                friend.addFriend(reqInfo, seqID, observerHandler);
            }
        });
    }

    /**
     * seqID reaches the constructor only when the channel is first loaded. If the first call uses
     * seq A and a later call uses seq B, the plugin was built with A, and B arrives only as the
     * method argument.
     */
    private static Object getFriendInstance(String channel, String seqID) throws Exception {
        IFriend friend = friendPlugins.get(channel);
        if (friend == null) {
            // Channel "Foo" loads com.syrotro.gcloud.msdk.pelronix.friend.FooFriend, which needs a
            // public constructor taking one String.
            friend = (IFriend) newInstance(String.format("com.syrotro.gcloud.msdk.pelronix.friend.%sFriend", channel), seqID);
            friendPlugins.put(channel, friend);
        }
        return friend;
    }

    public static boolean isBackendSupported(String channel, int method, int scene, String seqID) throws Exception {
        // Runs on the caller's thread, unlike the posting methods, because the boolean has to be
        // returned.
        IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        return friend.isBackendSupported(method, scene, seqID);
    }

    public static boolean needOpenid2Uid(String channel, int method, String reqInfoJson, String seqID) throws Exception {
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(reqInfoJson);
        IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        return friend.needOpenid2Uid(method, reqInfo, seqID);
    }

    private static Object newInstance(String className, String seqID) throws Exception {
        return Class.forName(className).getConstructor(String.class).newInstance(seqID);
    }

    /**
     * start and count are passed to the plugin without any check.
     */
    public static void queryFriends(String channel, final String subChannel, final int start , final int count, final boolean needQueryLogin, final String seqID, final String extras) throws Exception {
        final IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                friend.queryFriends(subChannel, start, count, needQueryLogin, seqID, extras);
            }
        });
    }

    public static void sendMessage(String channel, String reqInfoJson, final String seqID, final int observerHandler) throws Exception {
        final MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(reqInfoJson);
        final IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                friend.sendMessage(reqInfo, seqID, observerHandler);
            }
        });
    }

    public static void share(String channel, String reqInfoJson, final String seqID, final int observerHandler) throws Exception {
        final MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(reqInfoJson);
        final IFriend friend = (IFriend) getFriendInstance(channel, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                friend.share(reqInfo, seqID, observerHandler);
            }
        });
    }
}
