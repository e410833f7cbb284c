/*
 * Holds a share URL and a QR string parsed from JSON. parser treats null, or the text "NULL" in
 * any letter case, as no share and returns null.
 */
package com.sdk.platform.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {

    private final String url;

    /**
     * 二维码
     */
    private final String qr;

    public Share(String url, String qr) {
        this.url = url;
        this.qr = qr;
    }

    public String getUrl() {
        return url;
    }

    public String getQr() {
        return qr;
    }


    @Override
    public String toString() {
        // Builds the JSON-shaped text by plain concatenation, wrapping the two values in a "Share"
        // object.
        return "{\"Share\":{\"url\":\"" + url + "\", \"qr\":\"" + qr + "\"}}";
    }

    public static Share parser(String json) throws JSONException {
        if (json == null || "NULL".equalsIgnoreCase(json)){
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);

        String url = jsonObject.getString("url");
        String qr = jsonObject.getString("qr");

        return new Share(url, qr);
    }
}
