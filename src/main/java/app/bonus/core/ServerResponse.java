/*
 * Holds a server reply's status, label and JSON payload. The payload starts as an empty object, so
 * getPayload returns null only after setPayload(null).
 */
package app.bonus.core;

import org.json.JSONObject;

public class ServerResponse {
    int status;
    JSONObject payload = new JSONObject();
    String label;


    public JSONObject getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
