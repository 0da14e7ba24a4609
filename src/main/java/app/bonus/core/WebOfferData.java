/*
 * Holds an offer's type, alert, text and image fields parsed from JSON, with empty strings
 * standing for missing keys.
 */
package app.bonus.core;

import org.json.JSONObject;

public class WebOfferData {
    String type = "";
    String alert = "";
    String text = "";
    String image = "";

    /**
     * optString returns an empty string for an absent key, so the fields are not left null. Keys
     * are matched case-sensitively, and a null jsonObject throws and is caught, which leaves all
     * four fields empty.
     */
    public static WebOfferData fromJson(JSONObject jsonObject) {
        WebOfferData data = new WebOfferData();
        try {
            data.type = jsonObject.optString("Type");
            data.image = jsonObject.optString("Image");
            data.alert = jsonObject.optString("Alert");
            data.text = jsonObject.optString("Text");
        } catch (Exception e) {
            data.type = "";
            data.alert = "";
            data.text = "";
            data.image = "";
        }
        return data;
    }

    /**
     * The title comes from the Alert key, and the message from the Text key.
     */
    public String getTitle() {
        return alert;
    }

    public String getImageUrl() {
        return image;
    }

    public String getMessage() {
        return text;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "\nWebOfferData\n{" +
                "\ntype = '" + type + '\'' +
                ",\nalert = '" + alert + '\'' +
                ",\ntext = '" + text + '\'' +
                ",\nimage = '" + image + '\'' +
                "\n}";
    }
}
