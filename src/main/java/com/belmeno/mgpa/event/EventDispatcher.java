package com.belmeno.mgpa.event;

import com.belmeno.mgpa.bridge.VendorDataBridge;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands events to the game's listener, and game data (key to value) on to the vendor.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private volatile Listener listener;

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void dispatch(EventMessage message) {
        Listener current = listener;
        if (current == null) {
            LogUtil.debug("no listener for event %s: %s", message.source, message.data);
        } else {
            current.onEvent(message);
        }
    }

    public void dispatch(String key, String value) {
        HashMap<Object, String> data = new HashMap<>();
        data.put(key, value);
        dispatch(data);
    }

    public void dispatch(HashMap<Object, String> data) {
        HashMap<String, String> gameData = new HashMap<>();
        for (Map.Entry<Object, String> entry : data.entrySet()) {
            gameData.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        VendorDataBridge.sendGameInfo(gameData);
    }

    public interface Listener {
        void onEvent(EventMessage message);
    }
}
