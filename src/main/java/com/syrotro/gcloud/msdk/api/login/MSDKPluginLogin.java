/*
 * Sends login, autoLogin and logout calls by channel name to a plugin object built by reflection,
 * with one cached instance per channel. Each entry point parses its params JSON, fetches or
 * creates the plugin with the seqID from those params, then posts the plugin call to the main
 * thread. Because the instance is cached, only the first call for a channel decides which seqID
 * its constructor receives.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class MSDKPluginLogin {
    /**
     * Keyed by channel name and never cleared. One instance serves all three calls, so the plugin
     * class must implement whichever interface it is cast to, or a ClassCastException is thrown.
     */
    private static HashMap<String,Object> loginPlugins = new HashMap<>();
    public static void autoLogin(String channelName,String params) throws Exception {

        final MSDKLoginParams loginParams = new MSDKLoginParams(params);
        final AutoLoginInterface autoLoginPlugin = (AutoLoginInterface) getLoginInstance(channelName,loginParams.seqID);


        // Parsing and plugin lookup run on the caller's thread, so their exceptions reach the
        // caller; only the plugin call itself is posted.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                autoLoginPlugin.autoLogin(loginParams);
            }
        });
    }

    private static Object getLoginInstance(String channelName,String seqID) throws Exception {
        // For example, channel "Foo" resolves to com.syrotro.gcloud.msdk.pelronix.login.FooLogin.
        String className = String.format("com.syrotro.gcloud.msdk.pelronix.login.%sLogin",channelName);

        // A first call for "Foo" with seqID "1" creates FooLogin("1"), and a later call with seqID
        // "2" reuses that same object.
        Object object = loginPlugins.get(channelName);
        if(null == object){
            object = newInstance(className,seqID);
            loginPlugins.put(channelName,object);
        }

        return object;
    }

    public static void login(String channelName,String params) throws Exception {

        final MSDKLoginParams loginParams = new MSDKLoginParams(params);
        final LoginInterface loginPlugin = (LoginInterface) getLoginInstance(channelName,loginParams.seqID);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginPlugin.login(loginParams);
            }
        });
    }

    public static void logout(String channelName,String params) throws Exception {
        // logout parses only the base params, which supply the seqID used for the lookup.
        final MSDKBaseParams baseParam = new MSDKBaseParams(params);
        final LoginInterface loginInterface = (LoginInterface) getLoginInstance(channelName,baseParam.seqID);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginInterface.logout(baseParam);
            }
        });
    }

    private static Object newInstance(String classFullName,String seqID) throws Exception {
        Class pluginClass = Class.forName(classFullName);
        // The plugin needs a public constructor that takes a single String; otherwise the
        // reflection exception propagates to the caller.
        Constructor pluginLoginContructor = pluginClass.getConstructor(String.class);
        return pluginLoginContructor.newInstance(seqID);
    }
}
