// Stand-in for Xiaomi's game booster SDK: this host has no game booster, so it is not supported and shares no data.
package com.xiaomi.boostersdk;

import android.content.Context;

public class GameBoosterManager {
    public static boolean checkIfSupportGameBooster() {
        return false;
    }

    public static String getPlatformShareGameData(int dataType, String param) {
        return null;
    }

    public static void registerThermalControlListener(Context context, GameBoosterEngineCallback callback) {
    }

    public static void registerSystemCallback(Context context, SystemCallback callback) {
    }

    public static void updateGameInfo(String json) {
    }
}
