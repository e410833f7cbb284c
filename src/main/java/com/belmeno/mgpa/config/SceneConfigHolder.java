package com.belmeno.mgpa.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cloud's rules for the vendor data: scene transforms, forbidden data, the vendor bridges to try
 * and the scene for network latency optimising. Rules that are absent are null.
 */
public class SceneConfigHolder {
    private static final SceneConfigHolder instance = new SceneConfigHolder();
    public final SceneConfig config = new SceneConfig();

    public static SceneConfigHolder getInstance() {
        return instance;
    }

    public static class SceneConfig {
        public TransformRules transformRules;
        public ForbidRules forbidRules;
        public String netLatencyOptScene;
        public final VendorList vendorList = new VendorList();
    }

    /**
     * Maps a game scene to the scene sent to the vendor.
     */
    public static class TransformRules {
        public final HashMap<String, String> scenes = new HashMap<>();

        /**
         * The mapped scene, or null when no rule names this scene.
         */
        public String transform(String scene) {
            return scenes.get(scene);
        }
    }

    /**
     * Game data that must not reach the vendor: a key with the value forbidden, or null for every
     * value.
     */
    public static class ForbidRules {
        public final HashMap<String, String> rules = new HashMap<>();

        public boolean match(String key, String value) {
            if (!rules.containsKey(key)) {
                return false;
            }
            String forbidden = rules.get(key);
            return forbidden == null || forbidden.equals(value);
        }
    }

    /**
     * Names of the vendor bridges to try, in order (VendorBridgeType names); null for all.
     */
    public static class VendorList {
        public ArrayList<String> list;

        public ArrayList<String> getList() {
            return list;
        }
    }
}
