// Stand-in for Facebook's sign-in SDK: the "me" request answers the signed-in account's profile,
// or null JSON where the token is not the signed-in account's.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        boolean signedIn = mAccessToken != null && mAccessToken.getToken().equals(FacebookSdk.getAccountToken());
        JSONObject json = signedIn ? FacebookSdk.sAccountProfile : null;
        mCallback.onCompleted(json, new GraphResponse());
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
