// Stand-in for the Facebook Android SDK class com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

/** The answer to a Graph request: a JSON object, or an error message. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String errorMessage;

    GraphResponse(JSONObject jsonObject, String errorMessage) {
        this.jsonObject = jsonObject;
        this.errorMessage = errorMessage;
    }

    /** The answer's object, null on error. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (errorMessage != null ? "error=" + errorMessage : jsonObject) + "}";
    }
}
