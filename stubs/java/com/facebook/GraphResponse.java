// Stand-in for the Facebook Android SDK: com.facebook.GraphResponse (the answer to a GraphRequest).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final String rawResponse;

    GraphResponse(GraphRequest request, String rawResponse) {
        this.request = request;
        this.rawResponse = rawResponse;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    /** The answer as a JSON object; null when it is an error. */
    public JSONObject getJSONObject() {
        try {
            JSONObject json = new JSONObject(rawResponse);
            return json.has("error") ? null : json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (getJSONObject() != null ? 200 : 400)
                + ", graphObject: " + rawResponse + "}";
    }
}
