/*
 * Holds the gateway section of a launch response as six immutable values, built either directly or
 * by parser from a JSON object. parser reads every key with the strict getters, so a missing or
 * wrongly typed key throws JSONException and no partial Gateway is produced; gatewayParams is kept
 * as a JSONObject for callers to read further.
 */
package com.sdk.platform.model.bean.launch;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
    private final boolean debug;
    private final int gatewayId;
    private final String gatewayName;
    private final JSONObject gatewayParams;
    private final boolean appReview;
    private final boolean appDebug;

    public Gateway(boolean debug, int gatewayId, String gatewayName, JSONObject gatewayParams, boolean appReview,
            boolean appDebug) {
        this.debug = debug;
        this.gatewayId = gatewayId;
        this.gatewayName = gatewayName;
        this.gatewayParams = gatewayParams;
        this.appReview = appReview;
        this.appDebug = appDebug;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public JSONObject getGatewayParams() {
        return gatewayParams;
    }

    public boolean isAppReview() {
        return appReview;
    }

    public boolean isAppDebug() {
        return appDebug;
    }

    @Override
    public String toString() {
        return "Gateway{" + "debug=" + debug + ", gatewayId=" + gatewayId + ", gatewayName='" + gatewayName
                + '\'' + ", gatewayParams=" + gatewayParams + ", appReview=" + appReview + ", appDebug=" + appDebug
                + '}';
    }

    /**
     * All six keys are required: an input lacking "appDebug", for example, fails at the last
     * getter even though the first five were read successfully.
     */
    public static Gateway parser(JSONObject jsonObject) throws JSONException {

        return new Gateway(
                jsonObject.getBoolean("debug"),
                jsonObject.getInt("gatewayId"),
                jsonObject.getString("gatewayName"),
                jsonObject.getJSONObject("gatewayParams"),
                jsonObject.getBoolean("appReview"),
                jsonObject.getBoolean("appDebug")
        );
    }
}
