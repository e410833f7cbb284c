/*
 * Wraps a payment order: the raw JSONObject, plus the order id, notify URL and product passed to
 * the constructor. Typed helpers read further keys from the raw object by name.
 */
package com.sdk.platform.model.bean;

import com.sdk.platform.model.bean.launch.PlatformProduct;

import org.json.JSONObject;

public class OrderPay {


    /**
     * 返回的原始内容
     */
    private final JSONObject jsonObject;

    /**
     * 平台订单号
     */
    private final String platformOrderId;

    /**
     * 通知地址
     */
    private final String platformNotifyUrl;

    /**
     * 平台商品
     */
    private final PlatformProduct platformProduct;


    public OrderPay(JSONObject jsonObject, String platformOrderId, String platformNotifyUrl, PlatformProduct platformProduct) {
        this.jsonObject = jsonObject;
        this.platformOrderId = platformOrderId;
        this.platformNotifyUrl = platformNotifyUrl;
        this.platformProduct = platformProduct;
    }

    /**
     * 返回的原始内容
     * @return {org.json.JSONObject}
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * 平台订单号
     * @return {java.lang.String}
     */
    public String getPlatformOrderId() {
        return platformOrderId;
    }

    /**
     * 通知地址
     * @return {java.lang.String}
     */
    public String getPlatformNotifyUrl() {
        return platformNotifyUrl;
    }

    /**
     * 平台商品
     * @return {com.sdk.platform.model.bean.launch.PlatformProduct}
     */
    public PlatformProduct getPlatformProduct() {
        return platformProduct;
    }


    public Double getDouble(String name){
        String value = getString(name);
        // For example, "9.99" gives 9.99; a non-numeric string throws NumberFormatException.
        return value == null ? null : Double.parseDouble(value);
    }

    public long getLong(String name){
        return Long.parseLong(getString(name));
    }

    /**
     * Any failure, such as a missing key, is printed and becomes null, and getDouble and
     * getInteger pass that null on without parsing. Non-string values are coerced, so a stored
     * number 6 comes back as "6".
     */
    public String getString(String name){
        String value = null;
        try {
            value = jsonObject.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Integer getInteger(String name){
        String value = getString(name);
        return value == null ? null : Integer.parseInt(value);
    }


    public int getInt(String name){
        return getInteger(name);
    }

}
