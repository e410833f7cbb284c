package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UriUtils {

    /**
     * Adds each key of the JSON object to the uri's query; a text that is not a JSON object leaves
     * the uri as it is.
     */
    public static String appendParamsByJson(String uri, String json) {
        try {
            JSONObject params = new JSONObject(json);
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.appendQueryParameter(key, params.optString(key));
            }
            return builder.build().toString();
        } catch (JSONException e) {
            MSDKPopupLog.e("appendParamsByJson: " + e);
            return uri;
        }
    }
}
