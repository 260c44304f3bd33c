// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered without network from
// the details the AccessToken carries (stubs/).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String[] ME_FIELDS = { "id", "name", "first_name", "last_name", "email" };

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

    /** A "fields" entry (comma-separated names) limits the answer to those fields. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    /**
     * Posts the callback on the main looper with the person's details (id, name, first_name,
     * last_name, email; those asked for in "fields", if given, and not null), or with a null
     * object when the request has no token.
     */
    public void executeAsync() {
        final JSONObject object = accessToken == null ? null : answer();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    private JSONObject answer() {
        String fields = parameters.getString("fields");
        JSONObject object = new JSONObject();
        for (String field : ME_FIELDS) {
            // Without "fields" all five come back here, whereas the Graph API then answers only id
            // and name.
            if (fields == null || isListed(fields, field)) {
                String value = fieldValue(field);
                if (value != null) {
                    try {
                        object.put(field, value);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return object;
    }

    private static boolean isListed(String fields, String field) {
        for (String listed : fields.split(",")) {
            if (listed.trim().equals(field)) {
                return true;
            }
        }
        return false;
    }

    private String fieldValue(String field) {
        switch (field) {
            case "id":
                return accessToken.getUserId();
            case "name":
                return fullName();
            case "first_name":
                return accessToken.getFirstName();
            case "last_name":
                return accessToken.getLastName();
            case "email":
                return accessToken.getEmail();
            default:
                return null;
        }
    }

    private String fullName() {
        String first = accessToken.getFirstName();
        String last = accessToken.getLastName();
        if (first == null) {
            return last;
        }
        if (last == null) {
            return first;
        }
        return first + " " + last;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
