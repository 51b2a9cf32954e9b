/*
 * Signs a user in with Facebook, fetches their profile, and formats a text status for Twitter.
 * loginFacebook initializes the Facebook SDK if needed, then either runs a read-permission login
 * or reuses the current token. Both paths end in makeMeRequest, which asks the Graph API for the
 * fields from getFacebookPermission and passes the parsed profile to OnGetFbInfo. Cancel, error
 * and an empty Graph response report through onGetInfo with all nulls. getTwitterString stands
 * apart and builds one string from content, address, photos and link.
 */
package com.quadara.yogrt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.commons.constant.Gender;
import com.quadara.yogrt.commons.util.DateFormatterUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShareTools {

    public final static String TAG = ShareTools.class.getSimpleName();
    public static void shareToFacebook(String content,
                                       List<String> photos,
                                       String link,
                                       String address,
                                       double latitude,
                                       double longitude){
    }

    /**
     * Runs asynchronously, so the callback fires when the Graph request completes, not before this
     * method returns. optString yields "" for a missing field, so a profile without an email gets
     * "" rather than null. Null values are passed only when the whole JSON is null.
     */
    private static void makeMeRequest(final AccessToken currentAccessToken,
                                      final OnGetFbInfo onGetFbInfo) {
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        if (json != null) {
                            Log.i("dai", "facebook json = " + json);
                            String fbId = json.optString("id");
                            String birthday = json.optString("birthday");
                            // The birthday is reformatted by DateFormatterUtils only when present,
                            // so a missing birthday stays "".
                            if(!TextUtils.isEmpty(birthday)) {
                                birthday = DateFormatterUtils.formatDate(birthday);
                            }
                            String email = json.optString("email");
                            String gender = json.optString("gender");
                            String name = json.optString("first_name");
                            // The space is added only after a non-empty first name. ("Ann","Lee")
                            // gives "Ann Lee", ("","Lee") gives "Lee", and ("Ann","") gives "Ann "
                            // with a trailing space.
                            if(!TextUtils.isEmpty(name)) {
                                name = name + " ";
                            }
                            name = name + json.optString("last_name");

                            // An empty gender falls back to the string form of Gender.FEMALE.
                            if(TextUtils.isEmpty(gender))
                                gender = Gender.FEMALE.toString();
                            if (onGetFbInfo != null) {
                                // The token passed on is the same one the request was made with.
                                onGetFbInfo.onGetInfo(
                                        fbId,
                                        birthday,
                                        email,
                                        gender,
                                        name,
                                        currentAccessToken.getToken());
                            }
                        } else {
                            if (onGetFbInfo != null) {
                                onGetFbInfo.onGetInfo(null, null, null, null, null, null);
                            }
                        }
                    }
                });
        // The fields parameter limits the response to the listed profile fields.
        request.setParameters(getFacebookPermission());
        request.executeAsync();
    }

    /**
     * Builds request parameters: a single "fields" entry listing the profile fields that
     * makeMeRequest asks for.
     */
    public static Bundle getFacebookPermission() {
       Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
        return parameters;
    }

    /**
     * Calls itself again once the SDK finishes initializing, so the token check below runs on an
     * initialized SDK. A new login starts when there is no current token, or when the token lacks
     * email or user_birthday. The login result reaches the registered callback only if the caller
     * forwards the activity result to callbackManager. onLogin is called before the profile
     * request, but not on cancel or error.
     */
    public static void loginFacebook(final Activity activity,
                                     final CallbackManager callbackManager,
                                     final OnGetFbInfo onGetFbInfo) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    loginFacebook(activity, callbackManager, onGetFbInfo);
                }
            });
        } else if (AccessToken.getCurrentAccessToken() == null ||
                !AccessToken.getCurrentAccessToken().getPermissions().contains("email") ||
                !AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday")) {

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (onGetFbInfo != null) {
                                onGetFbInfo.onLogin();
                            }
                            Log.e(TAG, "facebook login onSuccess ");
                            makeMeRequest(AccessToken.getCurrentAccessToken(), onGetFbInfo);
                        }

                        @Override
                        public void onCancel() {
                            if (onGetFbInfo != null) {
                                onGetFbInfo.onGetInfo(null, null, null, null, null, null);
                            }
                            Log.e(TAG, "facebook login onCancel ");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (onGetFbInfo != null) {
                                onGetFbInfo.onGetInfo(null, null, null, null, null, null);
                            }
                            Log.e(TAG, "facebook login error " + exception.getMessage());
                        }
                    });
            // user_friends is requested as well, but the check above does not require it, so a
            // token without it is still reused.
            LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    Arrays.asList("email", "user_birthday", "user_friends"));
        } else {
            if (onGetFbInfo != null) {
                onGetFbInfo.onLogin();
            }
            // Already logged in
            makeMeRequest(AccessToken.getCurrentAccessToken(), onGetFbInfo);
        }
    }

    /**
     * Builds the status text step by step. Content longer than 100 characters is cut to its first
     * 100 plus "...", so a 150-character text becomes 103. The address is wrapped as " ( At x ) "
     * after content, or as " At x " on its own. Photos add " [pic] ", or the share_photo string
     * when nothing else was written. A link is appended as " - link". For example, "Hi" with one
     * photo and link L gives "Hi [pic]  - L".
     */
    public static String getTwitterString(Context context,
                                          String content,
                                          List<String> photos,
                                          String link,
                                          String address){
        StringBuilder tweetStatusBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 100) {
                tweetStatusBuilder.append(content.substring(0, 100));
                tweetStatusBuilder.append("...");
            } else {
                tweetStatusBuilder.append(content);
            }
            if (!TextUtils.isEmpty(address)) {
                tweetStatusBuilder.append(" ( At " + address + " ) ");
            }
        } else {
            if (!TextUtils.isEmpty(address)) {
                tweetStatusBuilder.append(" At " + address + " ");
            }
        }

        if (photos != null && photos.size() > 0) {
            // context is read only here, so a null context works unless photos are present and no
            // text came before them.
            if (tweetStatusBuilder.length() <= 0) {
                tweetStatusBuilder.append(context.getString(R.string.share_photo));
            }else{
                tweetStatusBuilder.append(" [pic] ");
            }
        }

        if (!TextUtils.isEmpty(link)) {
            tweetStatusBuilder.append(" - ");
            tweetStatusBuilder.append(link);
        }
        return tweetStatusBuilder.toString();
    }
    public static void shareToTwitter(final String content,
                                      List<String> photosUrl,
                                      final String link,
                                      final String address,
                                      double latitude,
                                      double longitude){
    }


    public static interface OnFacebookLogin {
        void onLogin(boolean isSuccess);
    }
    public static interface OnGetPublish {
        void onGetPublish(boolean isSuccess);
    }
    /**
     * onLogin signals a usable token before the profile arrives. onGetInfo receives either the
     * parsed profile or six nulls.
     */
    public static interface OnGetFbInfo {
        void onLogin();
        void onGetInfo(String fbId, String birthday, String fbEmail,
                       String gender, String name, String fbAccessToken);
    }
}
