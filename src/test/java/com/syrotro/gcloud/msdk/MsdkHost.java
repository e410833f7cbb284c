package com.syrotro.gcloud.msdk;

import android.app.Activity;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.standin.ShadowOpenPlatformMgr;
import com.pelronix.standin.ShadowPxEmbedNative;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the MSDK tests: a game activity with MSDK started on it, and what reached
 * the script VM. The engine and MSDK keep their state for the process, so each test starts and
 * stops the engine.
 */
public class MsdkHost {

    public static Activity start() {
        ShadowPxEmbedNative.reset();
        ShadowOpenPlatformMgr.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        return activity;
    }

    public static void stop() {
        PxEmbedMgr.ShutDown();
    }

    /**
     * Each message the script VM got (after the engine's "ready"), once the main looper is idle.
     */
    public static List<JSONObject> vmMessages() throws Exception {
        shadowOf(getMainLooper()).idle();
        List<JSONObject> messages = new ArrayList<>();
        for (String call : ShadowPxEmbedNative.calls) {
            if (call.startsWith("nativeVMSendMessage ") && call.contains("{")) {
                messages.add(new JSONObject(call.substring(call.indexOf('{'))));
            }
        }
        return messages;
    }

    /**
     * The last plugin result that reached the VM, as {"observerID", "ret"} with ret parsed.
     */
    public static JSONObject lastPluginResult() throws Exception {
        List<JSONObject> messages = vmMessages();
        JSONObject message = messages.get(messages.size() - 1);
        if (!"plugin-operate-callback".equals(message.getString("handler"))) {
            throw new AssertionError("not a plugin result: " + message);
        }
        JSONObject msg = new JSONObject(message.getString("msg"));
        return msg.put("ret", new JSONObject(msg.getString("ret")));
    }
}
