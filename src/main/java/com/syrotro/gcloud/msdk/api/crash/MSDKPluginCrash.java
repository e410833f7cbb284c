/*
 * Routes crash-reporting calls for a named channel to a CrashInterface plugin that is loaded by
 * reflection and cached per channel. Every public method first resolves the plugin on the caller's
 * thread, so a failed load throws to the caller. It then posts the plugin call itself through
 * ThreadUtils.runOnMainThread. init and the logging, exception and user-data methods all share
 * that one cached instance, and nothing here makes init run before the others.
 */
package com.syrotro.gcloud.msdk.api.crash;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.util.HashMap;

public class MSDKPluginCrash {
    /**
     * Maps channel name to plugin. An entry is added only after a successful load and is never
     * removed, so later calls for that channel reuse it.
     */
    private static HashMap<String, CrashInterface> crashPlugins = new HashMap<>();

    /**
     * Returns Object, so callers cast. If a loaded class isn't a CrashInterface, the cast fails in
     * here before anything is cached.
     */
    private static Object getCrashInstance(String channel) throws Exception {
        CrashInterface crashInterface = crashPlugins.get(channel);
        if (crashInterface == null) {
            // Channel "Foo" loads com.syrotro.gcloud.msdk.pelronix.crash.FooCrash, which needs a public
            // no-arg constructor. A failed load throws before anything is cached, so the next call
            // tries again.
            crashInterface = (CrashInterface) newInstance(String.format("com.syrotro.gcloud.msdk.pelronix.crash.%sCrash", channel));
            crashPlugins.put(channel, crashInterface);
        }
        return crashInterface;
    }

    public static void init(String channel) throws Exception {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.init();
            }
        });
    }

    public static void logInfo(String channel, final int type, final String tag, final String info) throws Exception {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.logInfo(type, tag, info);
            }
        });
    }

    /**
     * Needs a public no-argument constructor. A missing class, a missing constructor or a
     * constructor that throws all come out as the thrown Exception.
     */
    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getConstructor().newInstance();
    }

    /**
     * extraInfo is captured by reference, not copied, so the plugin sees the map as it stands when
     * the posted task runs.
     */
    public static void reportException(String channel, final int type, final String name, final String reason, final String stack, final HashMap<String, String> extraInfo) throws Exception {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.reportException(type, name, reason, stack, extraInfo);
            }
        });
    }

    public static void setUserId(String channel, final String userId) throws Exception {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserId(userId);
            }
        });
    }

    public static void setUserValue(String channel, final String key, final String value) throws Exception {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(channel);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserValue(key, value);
            }
        });
    }
}
