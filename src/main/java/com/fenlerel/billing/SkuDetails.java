/*
 * Parses one product's JSON details into fields and keeps the raw text for toString.
 */
package com.fenlerel.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /**
     * The sku passed in is kept apart from productId, which comes from the JSON and is the key
     * Inventory stores details under.
     */
    String sku;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String sku, String jsonSkuDetails) throws JSONException {
        this.sku = sku;
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException; missing keys give empty strings through optString
        // rather than failing.
        JSONObject o = new JSONObject(json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
