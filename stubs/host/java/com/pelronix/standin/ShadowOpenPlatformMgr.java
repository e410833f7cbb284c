// Stand-in for libPxEntryLite and the openplatform sdk it runs (gameletcore.bin), behind OpenPlatformMgr's natives.
package com.pelronix.standin;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the calls (the json sent to the sdk in {@link #sent}). As the sdk it reports itself
 * initialized once its script is loaded, and answers an exec-url request by opening a window
 * for the url and responding with code 0 and that window's id. Like the native side, it reaches Java
 * through the private static entry points of CmdDispatcher and ViewWrapperMgr.
 */
@Implements(className = "com.pelronix.entrylite.OpenPlatformMgr")
public class ShadowOpenPlatformMgr {
    // the "cmd" values of com.pelronix.entrylite.ECommand
    public static final int S2E_SDK_INITIALIZED = 0;
    public static final int S2E_SEND_RESPONSE = 1;
    public static final int E2S_EXEC_URL = 3;

    public static final List<String> calls = new ArrayList<>();
    public static final List<String> sent = new ArrayList<>();

    /** Forgets all state, as a fresh process would; each test starts with it. */
    public static void reset() {
        calls.clear();
        sent.clear();
    }

    /** Called when the sdk script has been loaded into its VM; the sdk reports back later. */
    static void SdkStarted() {
        new Handler(Looper.getMainLooper()).post(() -> SendToEntry("{\"cmd\":" + S2E_SDK_INITIALIZED + "}"));
    }

    /** A message from the sdk to the entry, through CmdDispatcher.OnMessageToEntry. */
    public static int SendToEntry(String json) {
        return (int) CallEntry("CmdDispatcher", "OnMessageToEntry", new Class<?>[]{String.class}, json);
    }

    /** A window request from the sdk, through ViewWrapperMgr.OnCreateWindow; returns its id. */
    public static int CreateWindow(String appId, String winInfo, String url) {
        return (int) CallEntry("ViewWrapperMgr", "OnCreateWindow", new Class<?>[]{String.class, String.class, String.class}, appId, winInfo, url);
    }

    private static Object CallEntry(String className, String method, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("com.pelronix.entrylite." + className).getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void nativeInitialize() {
        calls.add("nativeInitialize");
    }

    @Implementation
    protected static void nativeSetCachePath(String path) {
        calls.add("nativeSetCachePath " + path);
    }

    /** 0 for a config that is a json object, else -1. */
    @Implementation
    protected static int nativeSetConfig(String config) {
        calls.add("nativeSetConfig " + config);
        try {
            new JSONObject(config);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static void nativeSetEntryInfo(String info) {
        calls.add("nativeSetEntryInfo " + info);
    }

    @Implementation
    protected static void nativeSendMessage(String msg) throws Exception {
        sent.add(msg);
        JSONObject root = new JSONObject(msg);
        if (root.getInt("cmd") == E2S_EXEC_URL) {
            JSONObject args = root.getJSONObject("args");
            int viewId = CreateWindow("stand-in", "{}", args.getString("url"));
            JSONObject response = new JSONObject().put("requestId", args.getInt("requestId")).put("code", 0).put("viewId", viewId);
            String reply = new JSONObject().put("cmd", S2E_SEND_RESPONSE).put("args", response).toString();
            new Handler(Looper.getMainLooper()).post(() -> SendToEntry(reply));
        }
    }

    @Implementation
    protected static void nativeInformWindowClosed(int viewId) {
        calls.add("nativeInformWindowClosed " + viewId);
    }

    @Implementation
    protected static void nativeInformWindowLoaded(int viewId, String url, boolean isSuccess) {
        calls.add("nativeInformWindowLoaded " + viewId + " " + url + " " + isSuccess);
    }

    @Implementation
    protected static void nativeInformWindowMessage(int viewId, String msg) {
        calls.add("nativeInformWindowMessage " + viewId + " " + msg);
    }

    @Implementation
    protected static void nativeInformWindowOpenRequest(int viewId, String cfg, String url, String winInfo, boolean canCache) {
        calls.add("nativeInformWindowOpenRequest " + viewId + " " + url);
    }
}
