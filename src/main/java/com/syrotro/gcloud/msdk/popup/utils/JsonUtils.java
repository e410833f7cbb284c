package com.syrotro.gcloud.msdk.popup.utils;

import org.json.JSONObject;

/**
 * Values of a JSON object, or the default when the key is missing or of another type.
 */
public class JsonUtils {

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        return jsonObject.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        return jsonObject.optLong(key, defaultValue);
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        return jsonObject.optString(key, defaultValue);
    }
}
