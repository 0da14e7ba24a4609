// Stand-in for the Facebook Android SDK: com.facebook.GraphRequest. There is no Graph API here:
// the request is answered from the stand-in account (com.facebook.internal.StandInAccount) and
// the access token it is made with: "me" (or the account's id) with the requested fields,
// "<me|id>/permissions" from the token's granted permissions, and "me/friends" and
// "me/invitable_friends" with the account's friends when user_friends is granted (with "limit").
// Anything else, or a token that is not the current one, gets a Graph error. The callback runs
// on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.StandInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public String getGraphPath() {
        return graphPath;
    }

    /**
     * The SDK's executeAsync returns a GraphRequestAsyncTask for the running request; this one
     * returns nothing, and the answer is built on the main thread itself when the posted task
     * runs.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(GraphRequest.this, answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private String answer() {
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())) {
                return error("Invalid OAuth access token.", "OAuthException", 190);
            }
            // Only GET is answered here; the SDK sends POST and DELETE requests to the Graph API,
            // while here they get this error instead.
            if (httpMethod != HttpMethod.GET) {
                return error("Unsupported " + httpMethod.name().toLowerCase() + " request.", "GraphMethodException", 100);
            }
            Uri uri = Uri.parse(graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
            String path = uri.getPath() != null ? uri.getPath() : "";
            String[] parts = path.split("/");
            String node = parts[0];
            if (!node.equals("me") && !node.equals(accessToken.getUserId())) {
                return error("Unsupported get request. Object with ID '" + node + "' does not exist.",
                        "GraphMethodException", 100);
            }
            String fields = parameter(uri, "fields");
            if (parts.length == 1) {
                return me(fields).toString();
            }
            if (parts.length == 2 && parts[1].equals("permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : accessToken.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                for (String permission : accessToken.getDeclinedPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "declined"));
                }
                return new JSONObject().put("data", data).toString();
            }
            if (parts.length == 2 && (parts[1].equals("friends") || parts[1].equals("invitable_friends"))) {
                String limitText = parameter(uri, "limit");
                int limit = limitText != null ? Integer.parseInt(limitText) : 25;
                JSONArray data = new JSONArray();
                if (accessToken.getPermissions().contains("user_friends")) {
                    List<String[]> friends = StandInAccount.friends();
                    for (int i = 0; i < friends.size() && i < limit; i++) {
                        data.put(new JSONObject()
                                .put("id", friends.get(i)[0])
                                .put("name", friends.get(i)[1])
                                // No picture host here: the picture URL is empty.
                                .put("picture", new JSONObject().put("data", new JSONObject().put("url", ""))));
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
            return error("Unknown path components: /" + path, "OAuthException", 2500);
        } catch (JSONException | NumberFormatException e) {
            return error(e.getMessage(), "GraphMethodException", 100);
        }
    }

    /** A query parameter of the path, else the request's parameter of that name. */
    private String parameter(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value != null ? value : parameters.getString(name);
    }

    /** The account's fields: the ones asked for that the account has; id and name when none are asked. */
    private JSONObject me(String fields) throws JSONException {
        JSONObject all = new JSONObject()
                .put("id", accessToken.getUserId())
                .put("name", StandInAccount.name());
        if (accessToken.getPermissions().contains("email")) {
            all.put("email", StandInAccount.email());
        }
        if (fields == null || fields.trim().isEmpty()) {
            return new JSONObject().put("id", all.get("id")).put("name", all.get("name"));
        }
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            String key = field.trim();
            if (all.has(key)) {
                me.put(key, all.get(key));
            }
        }
        return me;
    }

    private static String error(String message, String type, int code) {
        try {
            return new JSONObject().put("error", new JSONObject()
                    .put("message", message).put("type", type).put("code", code)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
