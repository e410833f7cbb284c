/*
 * Opens URLs through an optional PxEntryLite module that is reached only by reflection, and
 * reports outcomes as MSDKPxVMRet values. Class initialization looks up the module and registers a
 * proxy listener with it. openUrl then moves to the UI thread, sets the activity and calls
 * OpenUrl. Module results come back through the nested listener to the static observer and then
 * the native callback, while local failures reach only the observer.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class MSDKPxVM {
    private static final String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
    private static final String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";

    private static final String METHOD_SET_ACTIVITY = "SetActivity";
    private static final String METHOD_OPEN_URL = "OpenUrl";
    private static final String METHOD_SET_EVENT_LISTENER = "SetEventListener";

    private static final String JSON_KEY_CODE = "code";

    /**
     * This stays null when the module class cannot be found, and openUrlOnUiThread treats that as
     * the missing-module case.
     */
    private static Class pxEntryLiteClazz = null;
    private static Class iPxEntryLiteListenerClazz = null;
    private static MSDKPxVMObserver globalObserver;

    private static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {
        @Override
        public void OnResult(int requestId, String message) {
            // The reported code is 9999 unless the message parses as JSON with a code of 0. For
            // example, {"code":0} gives 0, {"code":5} gives 9999, and text that throws while
            // parsing gives 9999 with the exception text as content.
            int last = 9999;
            String content = "";
            try {
                JSONObject json = new JSONObject(message);
                int code = json.optInt(JSON_KEY_CODE, -1);
                if (code == 0) {
                    last = code;
                }
            } catch (Exception e) {
                content = e.toString();
            }
            MSDKPxVMRet ret = new MSDKPxVMRet(1511, last, last, content);
            ret.requestId = requestId;
            ret.message = message == null ? "" : message;

            // The Java observer runs before the native callback and is skipped when none has been
            // set.
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(ret);
            }
            pxVMCallback(ret);
        }
    }

    static {
        // Runs once, on first use of the class, and only logs failures. A missing class leaves its
        // field null, so later open attempts report code 9, while a failed registration leaves no
        // listener attached.
        try {
            pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
            iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);

            Method setEventListenerMethod = pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, iPxEntryLiteListenerClazz);
            setEventListenerMethod.invoke(null,
                    Proxy.newProxyInstance(MSDKPxVM.class.getClassLoader(), new Class[]{iPxEntryLiteListenerClazz}, new MSDKPxEntryLiteListener()));
        } catch (Exception e) {
            MSDKLog.e("", e.toString());
        }
    }

    private static native void pxVMCallback(MSDKPxVMRet data);

    public static void setPxViewObserver(MSDKPxVMObserver obj) {
        globalObserver = obj;
    }

    public static void openUrl(String url) {
        Activity activity = MSDKPlatform.getActivityCur();
        // With no current activity the call is dropped silently and no observer is notified.
        if (activity != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                openUrlOnUiThread(activity, url);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openUrlOnUiThread(activity, url);
                    }
                });
            }
        }
    }

    private static void openUrlOnUiThread(Activity activity, String url) {
        // SetActivity is invoked before OpenUrl on each call. An exception from checkPxEnv, the
        // method lookups or either invocation is reported to the observer as code 3 and never
        // reaches the native callback.
        if (pxEntryLiteClazz != null && iPxEntryLiteListenerClazz != null) {
            try {
                PxVMUtils.checkPxEnv();
                Method setActivityMethod = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, Activity.class);
                Method openUrlMethod = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, String.class);
                setActivityMethod.invoke(null, activity);
                openUrlMethod.invoke(null, url);
            } catch (Exception e) {
                if (globalObserver != null) {
                    globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511, 3, 3,
                            e.toString()));
                }
            }
        } else {
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511, 9, 9,
                        "can not found PxEntryLite module"));
            }
        }
    }
}
