/*
 * Stand-in for the billing helper's purchase: the store's purchase JSON and its signature.
 */
package com.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        // A missing productId throws here; the real class reads it with optString and gets an
        // empty sku.
        sku = new JSONObject(originalJson).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
