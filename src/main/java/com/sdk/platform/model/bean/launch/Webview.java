/*
 * Holds one webview target as three strings and turns a JSON array of such targets into a list.
 */
package com.sdk.platform.model.bean.launch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webview {

    private final String targetKey;
    private final String targetUrl;
    private final String targetType;

    public Webview(String targetKey, String targetUrl, String targetType) {
        this.targetKey = targetKey;
        this.targetUrl = targetUrl;
        this.targetType = targetType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTargetType() {
        return targetType;
    }

    @Override
    public String toString() {
        // Produces JSON-shaped text with the fields nested under a "Webview" key, quoting each
        // value as given.
        return "{" + "\"Webview\":{" + "\"targetKey\":" + "\"" + targetKey + "\", \"targetUrl\":" + "\"" + targetUrl
                + "\", \"targetType\":" + "\"" + targetType + "\"" + "}" + "}";
    }

    /**
     * Each element must be an object with string "targetKey", "targetUrl" and "targetType". An
     * empty array returns an empty list, and a bad element throws, discarding the results already
     * built.
     */
    public static List<Webview> parserArray(JSONArray jsonArray) throws JSONException {
        List<Webview> webviews = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            webviews.add(new Webview(
                    jo.getString("targetKey"),
                    jo.getString("targetUrl"),
                    jo.getString("targetType")
            ));
        }
        return webviews;
    }
}
