package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APM's switches. A feature is on only when the cc platform turns it on, unless the game or the
 * device turned it on or off here.
 */
public class APMCCStrategy extends CCStrategyTemplate {
    /**
     * The module switch, the key the cc platform uses for APM as a whole.
     */
    public final static String MODULE_ENABLE = "APM_ENABLE";
    /**
     * Seconds between two Wi-Fi scans; 0 (the default) turns scanning off.
     */
    public final static String WIFI_SCAN_INTERVAL = "WIFI_SCAN_INTERVAL";

    private final Map<String, Boolean> mLocalSwitches = new ConcurrentHashMap<>();

    @Override
    public boolean isFeatureEnabled(String key) {
        Boolean local = mLocalSwitches.get(key);
        return local != null ? local : getBool(key, false);
    }

    @Override
    public boolean checkModuleEnabled() {
        return getBool(MODULE_ENABLE, false);
    }

    /**
     * The game asks for step events (enablePostEventFunc), whatever the cc platform says.
     */
    public void enableApmStepEvent() {
        mLocalSwitches.put(FEATURE_POST_STEP_EVENT, true);
    }

    /**
     * The Qualcomm GFX feature follows the device: on for a Qualcomm GPU, off for any other.
     */
    public void resetEnabledQualcommGfx(boolean enabled) {
        mLocalSwitches.put(FEATURE_QUALCOMM_GFX, enabled);
    }

    public int getWifiScanInterval() {
        return getInt(WIFI_SCAN_INTERVAL, 0);
    }
}
