// Stand-in for the thermal callback of Xiaomi's game booster SDK.
package com.xiaomi.boostersdk;

public interface GameBoosterEngineCallback {
    void onThermalControlChanged(int level);
}
