package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API answer (com.facebook.GraphResponse): either JSON, or an error
 * with no JSON.
 */
public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + (json != null ? json.toString() : "error: " + error) + "}";
    }
}
