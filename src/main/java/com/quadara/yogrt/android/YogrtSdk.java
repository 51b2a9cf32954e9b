/*
 * Holds the SDK's shared state in static fields. init stores the application context, server
 * address, product id list and the game's callback, and start opens YogrtActivity with an action
 * and extras. The signed-in player lives in the private "yogrt" SharedPreferences, written by
 * setToken and read by getToken and isActive. resultPay and responseSkuCheckCallback hand outcomes
 * back through the stored callback. init must run before any token or result call, since those use
 * sContext and sCallback.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quadara.yogrt.android.utils.ConstantYogrt;

import java.util.HashMap;

public class YogrtSdk {

    private static Context sContext;
    private static String sServerUrl;
    private static String sProductList;
    private static YogrtCallback sCallback;

    /**
     * The game's one call before it opens any screen.
     *
     * @param serverUrl   the Yogrt server's address
     * @param productList the game's Google product ids, comma-separated
     */
    public static void init(Context context, String serverUrl, String productList, YogrtCallback callback) {
        // Keeping the application context in a static field does not hold on to the calling
        // activity.
        sContext = context.getApplicationContext();
        sServerUrl = serverUrl;
        sProductList = productList;
        sCallback = callback;
    }

    /**
     * Opens YogrtActivity: action "pay", "payGoogle", "CheckGoogleSkuList", "more", "recharge", or null for
     * the player's screen; extras gameName, coins, key, googlePublicKey, googleProductId, smsProductId, productName.
     */
    public static void start(Activity activity, String action, Bundle extras) {
        // A null action is allowed and leaves the intent without an action; the tests show that a
        // signed-in player then gets the player's screen.
        Intent intent = new Intent(activity, YogrtActivity.class).setAction(action);
        // putExtras copies the bundle's entries into the intent; with null extras the intent
        // carries none.
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static boolean isInit() {
        return sContext != null;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    public static String getProductList() {
        return sProductList;
    }

    /**
     * Signed in means both uid and token are stored.
     */
    public static boolean isActive() {
        return getToken() != null;
    }

    /** The signed-in player, or null. */
    public static Token getToken() {
        SharedPreferences prefs = getPreferences();
        String uid = prefs.getString(ConstantYogrt.PREF_KEY_UID, null);
        String token = prefs.getString(ConstantYogrt.PREF_KEY_TOKEN, null);
        // If either value is missing the result is null, so a player with only half the values
        // written counts as signed out.
        return uid == null || token == null ? null : new Token(uid, token);
    }

    public static void setToken(String uid, String token, String email) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getToken right after sees the new player.
        getPreferences().edit()
                .putString(ConstantYogrt.PREF_KEY_UID, uid)
                .putString(ConstantYogrt.PREF_KEY_TOKEN, token)
                .putString(ConstantYogrt.PREF_KEY_EMAIL, email)
                .apply();
    }

    /**
     * Before init, sContext is null and this throws NullPointerException, so every token method
     * needs init first.
     */
    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences("yogrt", Context.MODE_PRIVATE);
    }

    /**
     * Throws NullPointerException if init never ran, because sCallback is then null.
     */
    public static void resultPay(String key, String transactionId, boolean isSuccess, int code) {
        sCallback.onPayResult(key, transactionId, isSuccess, code);
    }

    public static void responseSkuCheckCallback(String currencySymbol, HashMap<String, Double> skuPrices) {
        sCallback.onSkuCheck(currencySymbol, skuPrices);
    }

    public interface YogrtCallback {
        void onPayResult(String key, String transactionId, boolean isSuccess, int code);

        /** currencySymbol is "query failed" and skuPrices null where Google billing failed. */
        void onSkuCheck(String currencySymbol, HashMap<String, Double> skuPrices);
    }

    /**
     * The uid and token pair that getToken returns; only code in this package can build one.
     */
    public static class Token {
        private final String mUid;
        private final String mToken;

        Token(String uid, String token) {
            mUid = uid;
            mToken = token;
        }

        public String getUid() {
            return mUid;
        }

        public String getToken() {
            return mToken;
        }
    }
}
