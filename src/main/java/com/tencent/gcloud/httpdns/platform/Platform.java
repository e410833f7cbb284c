/*
 * Routes string messages from Java into whichever game engine is present. At class load,
 * findPlatform probes for each engine's marker class in the order Cocos, Unity, Unreal and keeps
 * the first match, falling back to a base Platform. install must supply the IMessageChannelConfig
 * before get() is usable: get throws without it, and the senders read the config's JNI class or
 * object name. sendMessage calls a static one-String method named by the message, either directly,
 * on the engine's GL thread, or through UnitySendMessage.
 */
package com.tencent.gcloud.httpdns.platform;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Platform {
    /**
     * Shared by all subclasses; set only by install and read in every sendMessage.
     */
    private static IMessageChannelConfig sMessageChannelConfig;
    /**
     * Chosen once when the class initialises, independently of install; the order of install
     * affects only get().
     */
    private static Platform sPlatform = findPlatform();

    private Platform() {
    }

    /**
     * The first subclass whose engine class loads wins. With several engines on the classpath,
     * Cocos takes precedence over Unity, and Unity over Unreal.
     */
    private static Platform findPlatform() {
        Platform platform;

        platform = CocosPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        platform = UnityPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        platform = UnrealPlatform.buildIfSupported();
        if (null != platform) {
            return platform;
        }

        return new Platform();
    }

    public static Platform get() {
        if (sMessageChannelConfig == null) {
            throw new IllegalStateException("MessageChannelConfig has not installed yet");
        }

        return sPlatform;
    }

    public static void install(IMessageChannelConfig messageChannelConfig) {
        if (messageChannelConfig == null) {
            throw new IllegalArgumentException("messageChannelConfig can not be null");
        }
        sMessageChannelConfig = messageChannelConfig;
    }

    /**
     * The base platform has no engine activity to return.
     */
    public Activity getActivity() {
        return null;
    }

    /**
     * Looks up a public static method on the configured JNI class that is named msg.methodName and
     * takes one String, then calls it with msg.content. Reflection failures are logged, not
     * thrown.
     */
    public void sendMessage(Message msg) {
        if (msg == null) {
            throw new IllegalArgumentException("msg can not be null");
        }
        try {
            sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class).invoke(null, msg.content);
        } catch (Exception e) {
            DnsLog.w(e, "Send message failed");
        }

    }

    private static class CocosPlatform extends Platform {
        private static Class<?> sActivityClass;
        private static Method sRunOnGLThreadMethod;
        private Activity mActivity = null;

        static {
            // sActivityClass stays null when the engine class is absent, which makes
            // buildIfSupported return null.
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException ignored) {
                sActivityClass = null;
            }
        }

        private CocosPlatform() {
        }

        static Platform buildIfSupported() {
            if (null == sActivityClass) {
                return null;
            }

            return new CocosPlatform();
        }

        /**
         * Looked up lazily and cached on success; a failed lookup is tried again on the next call.
         */
        private static Method getRunOnGLThreadMethod() {
            if (null != sRunOnGLThreadMethod) {
                return sRunOnGLThreadMethod;
            }

            try {
                sRunOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread", Runnable.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get runOnGLThread Method failed");
            }

            return sRunOnGLThreadMethod;
        }

        @Override
        public Activity getActivity() {
            // The activity comes from the engine's static getContext and is cached only when it is
            // an Activity, so a null or non-Activity result is retried on the next call.
            if (null != mActivity) {
                return mActivity;
            }

            try {
                final Method getContextMethod = sActivityClass.getMethod("getContext");
                final Context context = (Context) getContextMethod.invoke(null);
                if (context instanceof Activity) {
                    mActivity = (Activity) context;
                }
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                final Activity activity = getActivity();
                // An activity is required on both delivery paths; without one, nothing is sent.
                if (null == activity) {
                    DnsLog.w("Send message to Cocos failed, since get Activity failed");
                    return;
                }

                final Method method = sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class);

                // Messages flagged runOnPlatformSpecificThread are wrapped in a Runnable posted
                // through runOnGLThread. Failures of the target method are logged inside the
                // Runnable, since they happen later on another thread.
                if (!msg.runOnPlatformSpecificThread) {
                    method.invoke(null, msg.content);
                } else {
                    final Method runOnGLThreadMethod = getRunOnGLThreadMethod();
                    if (null == runOnGLThreadMethod) {
                        DnsLog.w("Send message to Cocos failed, since get runOnGLThread Method failed");
                        return;
                    }

                    runOnGLThreadMethod.invoke(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                method.invoke(null, msg.content);
                            } catch (Exception e) {
                                DnsLog.w(e, "Send message to Cocos failed");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Cocos failed");
            }
        }
    }

    private static class UnityPlatform extends Platform {
        private static Class<?> sUnityPlayerClass;
        private static Method sUnitySendMessageMethod;

        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException ignored) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {
        }

        static Platform buildIfSupported() {
            if (null == sUnityPlayerClass) {
                return null;
            }

            return new UnityPlatform();
        }

        private static Method getUnitySendMessageMethod() {
            if (null != sUnitySendMessageMethod) {
                return sUnitySendMessageMethod;
            }

            try {
                // Looked up by its three-String signature and cached once found.
                sUnitySendMessageMethod = sUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            } catch (Exception e) {
                DnsLog.w(e, "Get UnitySendMessage Method failed");
            }

            return sUnitySendMessageMethod;
        }

        @Override
        public Activity getActivity() {
            try {
                // Reads the player's public static currentActivity field on every call, with no
                // caching.
                final Field currentActivityField = sUnityPlayerClass.getField("currentActivity");
                return (Activity) currentActivityField.get(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
                return null;
            }
        }

        @Override
        public void sendMessage(Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                final Method sendMessageMethod = getUnitySendMessageMethod();
                if (null == sendMessageMethod) {
                    DnsLog.w("Send message to Unity failed, since get UnitySendMessage Method failed");
                    return;
                }

                // Unity delivery does not use the JNI class; it passes the configured game-object
                // name, the method name and the content to UnitySendMessage.
                sendMessageMethod.invoke(null, sMessageChannelConfig.getUnityGameObjectName(), msg.methodName, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unity failed");
            }
        }
    }

    private static class UnrealPlatform extends Platform {
        private static Class<?> sActivityClass;

        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException ignored) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() {
        }

        static Platform buildIfSupported() {
            if (null == sActivityClass) {
                return null;
            }

            return new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Obtains the activity from the engine activity's static Get method on every call.
                final Method getMethod = sActivityClass.getMethod("Get");
                return (Activity) getMethod.invoke(null);
            } catch (Exception e) {
                DnsLog.w(e, "Get Activity failed");
                return null;
            }
        }

        @Override
        public void sendMessage(Message msg) {
            if (msg == null) {
                throw new IllegalArgumentException("msg can not be null");
            }

            try {
                // Same reflective call as the base class; only the log message differs.
                sMessageChannelConfig.getJniClass().getMethod(msg.methodName, String.class).invoke(null, msg.content);
            } catch (Exception e) {
                DnsLog.w(e, "Send message to Unreal failed");
            }
        }
    }


}
