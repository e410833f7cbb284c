package com.belmeno.mgpa.vendor.keys;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The JSON names of the game keys in the vivo protocol.
 */
public enum VivoGameKey {
    SCENE("scene", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREAD_TID("tid", GameKey.THREAD_TID);

    private final String keyStr;
    private final GameKey gameKey;

    VivoGameKey(String keyStr, GameKey gameKey) {
        this.keyStr = keyStr;
        this.gameKey = gameKey;
    }

    /**
     * The name of the game key with that id, or the id in decimal when it has none.
     */
    public static String keyStrFromGameKey(int id) {
        for (VivoGameKey key : values()) {
            if (key.gameKey.getKey() == id) {
                return key.keyStr;
            }
        }
        return String.valueOf(id);
    }
}
