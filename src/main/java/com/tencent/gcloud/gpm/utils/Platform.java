/*
 * Detects which game engine hosts the app by probing engine classes by name, and exposes the
 * result as a process-wide singleton. Each engine subclass reaches its engine by reflection to
 * supply the current Activity and to deliver ObserverMessage callbacks, while the base class
 * serves as the fallback when no engine is found. The base sendMessage calls a static one-String
 * method on the JNI helper class named by the message, and subclasses either reuse that route or
 * send through the engine's own API.
 */
package com.tencent.gcloud.gpm.utils;

import android.app.Activity;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.ObserverMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Platform {

    private static Platform sPlatform;

    static {
        // Runs once at class load, so the platform is fixed for the process; get() never returns
        // null because findPlatform ends with the base class.
        sPlatform = findPlatform();
    }

    private Platform() {

    }

    private static Platform findPlatform() {
        Platform platform;
        // do/while(false) acts as a breakable block. Order matters: if several engine classes are
        // present, Cocos wins over Unity, and Unity over Unreal.
        do {
            platform = CocosPlatform.buildIfSupported();
            if (platform != null) {
                break;
            }

            platform = UnityPlatform.buildIfSupported();
            if (platform != null) {
                break;
            }

            platform = UnrealPlatform.buildIfSupported();
            if (platform != null) {
                break;
            }

            platform = new Platform();
        } while (false);

        return platform;
    }

    public static Platform get() {
        return sPlatform;
    }

    public Activity getActivity() {
        // With no engine detected there is no activity source, so callers must handle null.
        return null;
    }

    public void sendMessage(ObserverMessage msg) {
        if (!ObserverMessage.isValid(msg)) {
            return ;
        }

        try {
            // The target must be a public static method of the JNI helper class that takes one
            // String and is named by msg.methodName; lookup or invocation failures are only
            // logged.
            Method sendMsgMethod = ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, new Class[]{String.class});
            sendMsgMethod.invoke(null,  msg.content);
        } catch (Exception e) {
            GPMLogger.d(e, "Send message failed");
        }
    }

    /**
     * Runs the task synchronously on the calling thread; clsClass is not read, and no subclass
     * overrides this.
     */
    public void sendMessage(final String clsClass, Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    private static class UnityPlatform extends Platform {

        private static final String GPM_CALLBACK_GAME_OBEJCT_NAME = "UnityGPMCallBackGameObejct";
        /**
         * Null when the Unity player class is not on the classpath, which makes buildIfSupported
         * return null.
         */
        private static Class sUnityPlayerClass;

        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() {
        }

        static Platform buildIfSupported() {
            do {
                if (sUnityPlayerClass == null) {
                    return null;
                }
            } while (false);

            UnityPlatform unityPlatform = new UnityPlatform();
            return unityPlatform;
        }

        @Override
        public Activity getActivity() {
            Activity activity;
            do {
                try {
                    // Read fresh on every call, so the result follows the engine's current
                    // activity; any failure is logged and null is returned.
                    Field activityField = sUnityPlayerClass.getField("currentActivity");
                    activity = (Activity) activityField.get(null);
                    break;
                } catch (Exception e) {
                    GPMLogger.e(e, "Get Activity failed");
                }

                activity = null;
            } while (false);

            return activity;
        }

        @Override
        public void sendMessage(ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)) {
                return ;
            }

            try {
                Method sendMsgMethod = sUnityPlayerClass.getMethod(
                        "UnitySendMessage",
                        new Class[]{String.class, String.class, String.class});

                // UnitySendMessage takes the receiving object name, the method name and the
                // payload, so every message is addressed to the one fixed object name above.
                sendMsgMethod.invoke(null, GPM_CALLBACK_GAME_OBEJCT_NAME, msg.methodName, msg.content);
            } catch (Exception e) {
                GPMLogger.d(e, "Send message to unity failed");
            }
        }

    }

    private static class UnrealPlatform extends Platform {

        private static Class sActivityClass;

        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() {

        }

        static Platform buildIfSupported() {

            do {
                if (sActivityClass == null) {
                    return null;
                }
            } while (false);

            UnrealPlatform unrealPlatform = new UnrealPlatform();
            return unrealPlatform;
        }

        @Override
        public Activity getActivity() {
            Activity activity;
            do {
                try {
                    // Calls the static Get() on the game activity class; this subclass keeps the
                    // base sendMessage route.
                    Method activityField = sActivityClass.getMethod("Get");
                    activity = (Activity) activityField.invoke(null);
                    break;
                } catch (Exception e) {
                    GPMLogger.e(e, "Get Activity failed");
                }

                activity = null;
            } while (false);

            return activity;
        }

    }

    private static class CocosPlatform extends Platform {

        private static Class sActivityClass;

        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        /**
         * Cached after the first successful lookup; it stays null while getContext returns a
         * non-Activity, so later calls retry.
         */
        private Activity mActivity = null;

        private CocosPlatform() {
        }

        static Platform buildIfSupported() {
            do {
                if (sActivityClass == null) {
                    return null;
                }
            } while (false);

            CocosPlatform cocosPlatform = new CocosPlatform();
            return cocosPlatform;
        }

        @Override
        public Activity getActivity() {
            if (mActivity != null) {
                return mActivity;
            }

            do {
                try {
                    Method contextMethod = sActivityClass.getMethod("getContext");
                    Context context = (Context) contextMethod.invoke(null);
                    if (context instanceof Activity) {
                        mActivity = (Activity) context;
                    }
                } catch (Exception e) {
                    // The exception itself is not logged here, and mActivity stays as it was.
                    GPMLogger.e("Get Activity failed");
                    break;
                }

            } while (false);

            return mActivity;
        }

        @Override
        public void sendMessage(final ObserverMessage msg) {
            if (!ObserverMessage.isValid(msg)) {
                return ;
            }

            try {
                // Looked up before the runnable is built, so a missing method fails in the outer
                // catch and nothing is run or queued.
                Method sendMsgMethod = ObserverMessage.GPM_NATIVE_HELPER_JNI_ClASS.getMethod(msg.methodName, new Class[]{String.class});

                Runnable runnable = new Runnable() {

                    // Copied into the runnable so it keeps the method and message even when run
                    // later on another thread.
                    final Method targetMethod = sendMsgMethod;
                    final ObserverMessage message = msg;

                    @Override
                    public void run() {
                        try {
                            this.targetMethod.invoke(null,  this.message.content);
                        } catch (Exception e) {
                            GPMLogger.d(e, "Send message to cocos failed");
                        }
                    }
                };

                // runOnGLThread is an instance method looked up on the activity class; a null
                // activity makes invoke throw, which the outer catch logs. Otherwise the message
                // is delivered synchronously on the caller's thread.
                if (msg.needRunOnPlatformUiThread) {
                    Activity activity = mActivity != null ? mActivity : getActivity();
                    Method runOnGLThreadtMethod = sActivityClass.getMethod("runOnGLThread", new Class[]{ Runnable.class});
                    runOnGLThreadtMethod.invoke(activity, runnable);
                } else {
                    runnable.run();
                }
            } catch (Exception e) {
                GPMLogger.d(e, "Send message to cocos failed");
            }
        }

    }

}
