/*
 * Stand-in for the Facebook SDK's Graph response: the JSON body that the Graph server answered, or
 * the error that kept it from answering.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final int statusCode;
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(int statusCode, JSONObject jsonObject, String error) {
        this.statusCode = statusCode;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + statusCode + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
