/*
 * Describes an in-app product as four immutable strings: id, type, price and currency code.
 * parserList reads products from a JSON array, and toJson writes one back using the same four key
 * names.
 */
package com.sdk.platform.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Iap 商品类
 */
public class IapProduct {

    /**
     * 商品id
     */
    private final String productId;

    /**
     * 商品类型
     */
    private final String productType;

    /**
     * 商品定价
     */
    private final String productPrice;

    /**
     * 商品定价货币代码
     */
    private final String currencyCode;



    public IapProduct(String productId, String productType, String productPrice, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.productPrice = productPrice;
        this.currencyCode = currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * The price stays a string; this class never converts it to a number.
     */
    public String getProductPrice() {
        return productPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "IapProduct{" +
                "productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }

    /**
     * 转换json对象
     * @return {org.json.JSONObject} json
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        // Any exception from put is caught and printed, so toJson does not throw and returns the
        // object with whatever keys were put.
        try {
            json.put("productId",productId);
            json.put("productType",productType);
            json.put("productPrice",productPrice);
            json.put("currencyCode",currencyCode);
        } catch (Exception e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Builds one product per array element, in index order. The first element that is not an
     * object, or that lacks any of the four keys, throws JSONException, and no list is returned.
     * An empty array gives an empty list.
     */
    public static List<IapProduct> parserList(JSONArray jsonArray) throws JSONException {
        List<IapProduct> list = new ArrayList<>();
        for (int i=0;i<jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String productId = jsonObject.getString("productId");
            String productType = jsonObject.getString("productType");
            String productPrice = jsonObject.getString("productPrice");
            String currencyCode = jsonObject.getString("currencyCode");

            IapProduct iapProduct = new IapProduct(productId, productType,productPrice,currencyCode);
            list.add(iapProduct);
        }
        return list;
    }
}
