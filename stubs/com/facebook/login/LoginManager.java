// Stand-in for Facebook's sign-in SDK: signs in the account that FacebookSdk.setAccount gave, with
// the asked permissions, and answers the registered callback; with no account the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = FacebookSdk.getAccountToken();
        if (token == null) {
            mCallback.onCancel();
            return;
        }
        AccessToken accessToken = new AccessToken(token, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        mCallback.onSuccess(new LoginResult(accessToken));
    }
}
