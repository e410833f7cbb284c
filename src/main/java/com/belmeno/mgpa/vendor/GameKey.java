package com.belmeno.mgpa.vendor;

/**
 * Game data keys in the vendor protocol. SCENE, FPS and THREAD_TID carry the numbers the game
 * sends (common.constant.GameDataKey takes them from here).
 */
public enum GameKey {
    SCENE(1),
    FPS(2),
    THREAD_TID(3),
    STRATEGY_CHECK(99);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
