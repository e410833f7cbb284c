// Stand-in for the "Standin" channel's push plugin and the push service it wraps: it keeps the account, tags and local notifications in memory.
package com.syrotro.gcloud.msdk.pelronix.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.login.StandinLogin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each call answers through IT.onPluginRetCallback with a success; the observer and method ids
 * are this stand-in's.
 */
public class StandinPush implements PushInterface {
    public static final int PUSH_OBSERVER_ID = 201;
    public static final int METHOD_REGISTER = 211;
    public static final int METHOD_UNREGISTER = 212;
    public static final int METHOD_SET_TAG = 213;
    public static final int METHOD_DELETE_TAG = 214;
    public static final int METHOD_SET_ACCOUNT = 215;
    public static final int METHOD_DELETE_ACCOUNT = 216;
    public static final int METHOD_ADD_LOCAL_NOTIFICATION = 217;
    public static final int METHOD_CLEAR_LOCAL_NOTIFICATIONS = 218;

    public static String account = null;
    public static final Set<String> tags = new HashSet<>();
    public static final List<MSDKLocalNotification> localNotifications = new ArrayList<>();

    @Override
    public void registerPush(String account, String seqID) {
        StandinPush.account = account;
        answer(METHOD_REGISTER);
    }

    @Override
    public void unregisterPush(String seqID) {
        account = null;
        answer(METHOD_UNREGISTER);
    }

    @Override
    public void setTag(String tag, String seqID) {
        tags.add(tag);
        answer(METHOD_SET_TAG);
    }

    @Override
    public void deleteTag(String tag, String seqID) {
        tags.remove(tag);
        answer(METHOD_DELETE_TAG);
    }

    @Override
    public void setAccount(String account, String seqID) {
        StandinPush.account = account;
        answer(METHOD_SET_ACCOUNT);
    }

    @Override
    public void deleteAccount(String account, String seqID) {
        StandinPush.account = null;
        answer(METHOD_DELETE_ACCOUNT);
    }

    @Override
    public void addLocalNotification(MSDKLocalNotification notification, String seqID) {
        localNotifications.add(notification);
        answer(METHOD_ADD_LOCAL_NOTIFICATION);
    }

    @Override
    public void clearLocalNotifications(String seqID) {
        localNotifications.clear();
        answer(METHOD_CLEAR_LOCAL_NOTIFICATIONS);
    }

    private void answer(int methodNameID) {
        MSDKPushRet ret = new MSDKPushRet(0);
        ret.methodNameID = methodNameID;
        IT.onPluginRetCallback(PUSH_OBSERVER_ID, ret, StandinLogin.CHANNEL);
    }
}
