/*
 * Holds the platform order id of a purchase. parser reads it from the "platformOrderId" key, which
 * must be present or JSONException is thrown.
 */
package com.sdk.platform.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买订单
 */
public class OrderPurchase {
    /**
     * 平台订单号
     */
    private final String platformOrderId;

    public OrderPurchase(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public static OrderPurchase parser(JSONObject json) throws JSONException {
        String platformOrderId = json.getString("platformOrderId");
        return new OrderPurchase(platformOrderId);
    }
}
