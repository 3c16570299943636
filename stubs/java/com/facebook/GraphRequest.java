// Stand-in for the Facebook Android SDK class com.facebook.GraphRequest.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "me" request, answered from the signed-in account (the token's user and the current Profile):
 * the fields named by the "fields" parameter among id, name and picture (default id,name); an
 * account without a picture answers an empty picture address.
 */
public class GraphRequest {

    /** Hears the answer to a request for one JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answerMe();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse answerMe() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null);
        }
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !accessToken.getUserId().equals(profile.getId())) {
            profile = null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name") && profile != null && profile.getName() != null) {
                    me.put("name", profile.getName());
                } else if (field.equals("picture") && profile != null) {
                    Uri picture = profile.getProfilePictureUri(0, 0);
                    JSONObject data = new JSONObject().put("url", picture.toString());
                    me.put("picture", new JSONObject().put("data", data));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
        return new GraphResponse(me);
    }
}
