package com.belmeno.mgpa.common.constant;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The keys of the data a game sends. SCENE, FPS and THREAD_TID are the vendor protocol's numbers,
 * as the keys go to the vendor unchanged.
 */
public enum GameDataKey {
    SCENE(GameKey.SCENE.getKey()),
    FPS(GameKey.FPS.getKey()),
    THREAD_TID(GameKey.THREAD_TID.getKey()),
    LIGHT_THREAD_TID(4),
    RESET_THREAD_TID(5),
    USERS_COUNT(6),
    NET_LATENCY(7),
    CPU_LEVEL(8),
    GPU_LEVEL(9),
    OPEN_ID(10),
    NET_LATENCY_OPT_SCENE(11),
    LOCAL_WIFI_OPTIMIZE(12),
    WIFI_UPLINK_OPTIMIZE(13),
    NET_SMART_SELECTION(14);

    private final int key;

    GameDataKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * The key as a map key: an Integer, which the cached-data resend tells apart from String keys.
     */
    public Object getKeyObject() {
        return key;
    }
}
