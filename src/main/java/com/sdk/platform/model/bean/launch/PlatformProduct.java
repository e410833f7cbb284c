/*
 * Represents a purchasable product with three identifiers: the numeric productId and the game and
 * channel string ids. It also carries a name, details, a type and an integer price. parserArray
 * maps a JSON array through parser in order. The three static lookups scan such a list to turn one
 * id into the full product.
 */
package com.sdk.platform.model.bean.launch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformProduct {

    private final Integer productId;
    private final String gameProductId;
    private final String channelProductId;
    private final String productName;
    private final String productDetails;
    private final String productType;
    private final Integer productPrice;

    public PlatformProduct(Integer productId, String gameProductId, String channelProductId, String productName,
            String productDetails, String productType, Integer productPrice) {
        this.productId = productId;
        this.gameProductId = gameProductId;
        this.channelProductId = channelProductId;
        this.productName = productName;
        this.productDetails = productDetails;
        this.productType = productType;
        this.productPrice = productPrice;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getGameProductId() {
        return gameProductId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public String getProductType() {
        return productType;
    }

    public Integer getProductPrice() {
        return productPrice;
    }

    @Override
    public String toString() {
        return "PlatformProduct{" + "productId=" + productId + ", gameProductId='" + gameProductId + '\''
                + ", channelProductId='" + channelProductId + '\'' + ", productName='" + productName + '\''
                + ", productDetails='" + productDetails + '\'' + ", productType='" + productType + '\''
                + ", productPrice=" + productPrice + '}';
    }

    /**
     * Keeps array order and turns an empty array into an empty list. One bad entry throws, and the
     * products already parsed are discarded.
     */
    public static List<PlatformProduct> parserArray(JSONArray jsonArray) throws JSONException {
        List<PlatformProduct> platformProducts = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            platformProducts.add(parser(jsonArray.getJSONObject(i)));
        }
        return platformProducts;
    }

    public static PlatformProduct parser(JSONObject jsonObject) throws JSONException {

        // Every key is required; getInt on productId and productPrice throws JSONException when
        // either is missing or not a number.
        return new PlatformProduct(
                jsonObject.getInt("productId"),
                jsonObject.getString("gameProductId"),
                jsonObject.getString("channelProductId"),
                jsonObject.getString("productName"),
                jsonObject.getString("productDetails"),
                jsonObject.getString("productType"),
                jsonObject.getInt("productPrice"));

    }

    /**
     * Linear scan that returns the first product whose productId equals the given int, which is
     * boxed for equals. A null list or no match returns null. For ids [3, 7], asking for 7 returns
     * the second product and asking for 9 returns null.
     */
    public static PlatformProduct productByPlatformProductId(List<PlatformProduct> platformProducts, int platformProductId) {
        if (platformProducts == null) return null;
        for (PlatformProduct product : platformProducts) {
            if (product.getProductId().equals(platformProductId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Same first-match scan on channelProductId. A null argument never equals a stored id, so it
     * returns null.
     */
    public static PlatformProduct productByChannelProductId(List<PlatformProduct> platformProducts, String channelProductId) {
        if (platformProducts == null) return null;
        for (PlatformProduct product : platformProducts) {
            if (product.getChannelProductId().equals(channelProductId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Same first-match scan on gameProductId. If two products share an id, only the one earlier in
     * list order is found.
     */
    public static PlatformProduct productByGameProductId(List<PlatformProduct> platformProducts, String gameProductId) {
        if (platformProducts == null) return null;
        for (PlatformProduct product : platformProducts) {
            if (product.getGameProductId().equals(gameProductId)) {
                return product;
            }
        }
        return null;
    }
}
