// Stand-in for the Facebook Android SDK class com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

/** The answer to a Graph request: a JSON object, or null on error. */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's object, null on error. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
