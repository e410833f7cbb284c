package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-download's switches from the job server:
 * {"strategy":{"enabled":true,"libTypes":["PEACE","OWN"]},"report":{event:0|1}}.
 */
public class CloudConfig {
    private static volatile CloudConfig sLast = new CloudConfig(new JSONObject());

    private final Strategy strategy;
    private final JSONObject reportConfig;

    private CloudConfig(JSONObject json) {
        JSONObject strategyJson = json.optJSONObject("strategy");
        strategy = strategyJson == null ? null : new Strategy(strategyJson);
        reportConfig = json.optJSONObject("report");
    }

    /**
     * The config last fetched in this process; before any, one without a strategy.
     */
    public static CloudConfig load() {
        return sLast;
    }

    static CloudConfig parse(String json) throws JSONException {
        sLast = new CloudConfig(new JSONObject(json));
        return sLast;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public JSONObject getReportConfig() {
        return reportConfig;
    }

    public static class Strategy {
        private final List<DownloaderLibType> libTypes = new ArrayList<>();
        private final boolean enabled;

        Strategy(JSONObject json) {
            enabled = json.optBoolean("enabled");
            JSONArray types = json.optJSONArray("libTypes");
            for (int i = 0; types != null && i < types.length(); i++) {
                try {
                    libTypes.add(DownloaderLibType.valueOf(types.optString(i)));
                } catch (IllegalArgumentException ignored) {
                    // a type this version does not define is skipped
                }
            }
        }

        public List<DownloaderLibType> getLibTypes() {
            return libTypes;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
