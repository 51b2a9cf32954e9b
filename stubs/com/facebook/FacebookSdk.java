// Stand-in for Facebook's sign-in SDK. The account that signs in is set only by a test's or the
// example's own call to setAccount; with none, a sign-in is cancelled.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

public class FacebookSdk {
    private static boolean sInitialized;
    private static String sAccountToken;
    static JSONObject sAccountProfile;

    /** The account: its access token and its profile (id, first_name, last_name, email, gender, birthday). */
    public static void setAccount(String accessToken, JSONObject profile) {
        sAccountToken = accessToken;
        sAccountProfile = profile;
    }

    public static String getAccountToken() {
        return sAccountToken;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sInitialized = true;
        callback.onInitialized();
    }

    public interface InitializeCallback {
        void onInitialized();
    }
}
