package com.belmeno.mgpa.common.settings;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's switches for the data it shares with the phone vendor. Every kind of game data may be
 * sent unless switched off; the scene is sent as the game gives it unless transforming is on.
 */
public class GameSettings {
    /**
     * Data the game gave before a vendor connected: Integer keys are game data, String keys raw
     * entries. Cleared (set to null) once resent.
     */
    public static ConcurrentHashMap<Object, String> cacheData = new ConcurrentHashMap<>();
    public static final OptimizeSwitches optimizeSwitches = new OptimizeSwitches();

    private static boolean sceneTransformEnabled = false;
    private static boolean sceneAllowed = true;
    private static boolean threadTidAllowed = true;
    private static boolean lightThreadTidAllowed = true;
    private static boolean usersCountAllowed = true;
    private static boolean netLatencyAllowed = true;
    private static boolean cpuLevelAllowed = true;
    private static boolean gpuLevelAllowed = true;
    private static volatile String lastScene;

    public static boolean isSceneTransformEnabled() {
        return sceneTransformEnabled;
    }

    public static boolean isSceneAllowed() {
        return sceneAllowed;
    }

    public static boolean isThreadTidAllowed() {
        return threadTidAllowed;
    }

    public static boolean isLightThreadTidAllowed() {
        return lightThreadTidAllowed;
    }

    public static boolean isUsersCountAllowed() {
        return usersCountAllowed;
    }

    public static boolean isNetLatencyAllowed() {
        return netLatencyAllowed;
    }

    public static boolean isCpuLevelAllowed() {
        return cpuLevelAllowed;
    }

    public static boolean isGpuLevelAllowed() {
        return gpuLevelAllowed;
    }

    public static void setLastScene(String scene) {
        lastScene = scene;
    }

    public static class OptimizeSwitches {
        public boolean localWifiOptimize;
        public boolean wifiUplinkOptimize;
        public boolean netSmartSelection;
    }
}
