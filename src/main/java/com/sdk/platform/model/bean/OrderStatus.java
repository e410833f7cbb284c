/*
 * Reports whether an order has been shipped, together with its platform product id, order id and
 * nested product, all parsed from one JSONObject.
 */
package com.sdk.platform.model.bean;

import com.sdk.platform.model.bean.launch.PlatformProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatus {


    /**
     * 是否已经发货（true已发货，false未发货）
     */
    private final boolean shipped;


    /**
     * 平台商品id
     */
    private final Integer platformProductId;

    /**
     * 平台订单号
     */
    private final String platformOrderId;

    /**
     * 平台商品信息
     */
    private final PlatformProduct platformProduct;


    public OrderStatus(boolean shipped, Integer platformProductId, String platformOrderId, PlatformProduct platformProduct) {
        this.shipped = shipped;
        this.platformProductId = platformProductId;
        this.platformOrderId = platformOrderId;
        this.platformProduct = platformProduct;
    }


    public boolean isShipped() {
        return shipped;
    }

    public Integer getPlatformProductId() {
        return platformProductId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public PlatformProduct getPlatformProduct() {
        return platformProduct;
    }

    @Override
    public String toString() {
        // The nested product is printed through its own toString.
        return "OrderStatus{" +
                "shipped=" + shipped +
                ", platformProductId=" + platformProductId +
                ", platformOrderId='" + platformOrderId + '\'' +
                ", platformProduct=" + platformProduct +
                '}';
    }

    /**
     * All four keys are required; a missing key or a value that cannot be coerced throws
     * JSONException. The nested "platformProduct" object is handed to PlatformProduct.parser. The
     * product id is read as an int and boxed, so a parsed status never holds a null id.
     */
    public static OrderStatus parser(JSONObject jsonObject) throws JSONException {
        boolean shipped = jsonObject.getBoolean("shipped");
        int platformProductId = jsonObject.getInt("platformProductId");
        String platformOrderId = jsonObject.getString("platformOrderId");
        PlatformProduct platformProduct = PlatformProduct.parser(jsonObject.getJSONObject("platformProduct"));
        
        return new OrderStatus(shipped,platformProductId,platformOrderId,platformProduct);
    }
}
