/*
 * Stand-in for the billing helper's product details, read from the store's product JSON.
 */
package com.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Any field missing from the JSON throws here, whereas the real class's opt reads give an
        // empty string or zero.
        sku = object.getString("productId");
        price = object.getString("price");
        priceCurrencyCode = object.getString("price_currency_code");
        priceAmountMicros = object.getLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
