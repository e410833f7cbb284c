package com.belmeno.mgpa.vendor.keys;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The JSON names of the game keys in the huawei protocol.
 */
public enum HuaweiGameKey {
    SCENE("SceneID", GameKey.SCENE),
    FPS("FPS", GameKey.FPS),
    THREAD_TID("TID", GameKey.THREAD_TID);

    private final String keyStr;
    private final GameKey gameKey;

    HuaweiGameKey(String keyStr, GameKey gameKey) {
        this.keyStr = keyStr;
        this.gameKey = gameKey;
    }

    /**
     * The name of the game key with that id, or the id in decimal when it has none.
     */
    public static String keyStrFromGameKey(int id) {
        for (HuaweiGameKey key : values()) {
            if (key.gameKey.getKey() == id) {
                return key.keyStr;
            }
        }
        return String.valueOf(id);
    }
}
