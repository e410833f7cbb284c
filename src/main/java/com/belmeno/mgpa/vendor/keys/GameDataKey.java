/*
 * Maps the SCENE, FPS and THREAD_TID game key ids to the JSON key names that getKeyName uses for
 * the OPPO, Samsung and Xiaomi bridge types.
 */
package com.belmeno.mgpa.vendor.keys;

import com.belmeno.mgpa.vendor.GameKey;

public enum GameDataKey {
    // 公共参数
    SCENEID("sceneId", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREADTID("tid", GameKey.THREAD_TID);

    private final static GameDataKey[] ALL_KEYS;

    static {
        ALL_KEYS = new GameDataKey[]{
                GameDataKey.SCENEID,
                GameDataKey.FPS,
                GameDataKey.THREADTID
        };
    }

    private final GameKey gameKey;
    private final String keyStr;

    GameDataKey(String keyStr, GameKey key) {
        this.keyStr = keyStr;
        this.gameKey = key;
    }

    /**
     * Scans values() in declaration order and returns the first name whose GameKey id matches. Any
     * other id comes back as its decimal text, so no caller gets null.
     */
    public static String keyStrFromGameKey(int id) {
        GameKey key;
        for (GameDataKey gameDataKey : GameDataKey.values()) {
            key = gameDataKey.getGameKey();
            if (key != null && key.getKey() == id) {
                return gameDataKey.getKeyStr();
            }
        }
        return String.valueOf(id);
    }

    public GameKey getGameKey() {
        return gameKey;
    }

    public String getKeyStr() {
        return keyStr;
    }
}
