// Stand-in for the Unity engine's player: UnitySendMessage prints each message and keeps it for the launcher and tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /**
     * The activity the engine runs in; the engine (in runs, the host playing it) sets it.
     */
    public static Activity currentActivity;

    /**
     * Every message sent to the engine, as "gameObject.method(message)".
     */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String text = gameObject + "." + method + "(" + message + ")";
        messages.add(text);
        System.out.println("UnitySendMessage " + text);
    }
}
