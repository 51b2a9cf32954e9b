/*
 * Sets up each test as a game would. Before each test a new YogrtServer starts, YogrtSdk.init
 * points at it with a callback that records results in fields, two store products are registered
 * and the current Facebook access token is cleared; the server stops afterwards. open starts
 * YogrtActivity from a plain Activity and builds it from the recorded intent, since Robolectric
 * only records startActivity. Server answers come from another thread, so tests use waitUntil or
 * waitForPay, which sleep and idle the main looper until the result appears.
 */
package com.quadara.yogrt.android;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.server.YogrtServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The game's side of the tests: the stand-in server, YogrtSdk.init, and YogrtActivity opened as a game opens it. */
public abstract class GameTestBase {
    /**
     * A new server for each test, started in startGame.
     */
    protected YogrtServer server;
    /** what resultPay handed the game: "key isSuccess code", and the transaction id */
    protected String payResult;
    /**
     * payResult and payTransactionId keep only the latest call; a test that pays twice sets
     * payResult back to null before each wait, because waitForPay stops at any non-null value.
     */
    protected String payTransactionId;
    /** every payResult, in the order the game got them */
    protected final List<String> payResults = new ArrayList<>();
    /** what responseSkuCheckCallback handed the game: "currencySymbol skuPrices" */
    protected String skuResult;

    @Before
    public void startGame() throws IOException {
        server = YogrtServer.start();
        // Runs after the server starts, because init needs server.getUrl().
        init();
        IabHelper.addProduct("coins_1", "Rp15.000", 15000000000L, "IDR");
        IabHelper.addProduct("coins_2", "Rp30.000", 30000000000L, "IDR");
        // Clears any Facebook sign-in left over from an earlier test.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void init() {
        // Both product ids are listed, so the SKU check reports prices for both.
        YogrtSdk.init(RuntimeEnvironment.getApplication(), server.getUrl(), "coins_1,coins_2", new YogrtSdk.YogrtCallback() {
            @Override
            public void onPayResult(String key, String transactionId, boolean isSuccess, int code) {
                payResult = key + " " + isSuccess + " " + code;
                payTransactionId = transactionId;
                payResults.add(payResult);
            }

            @Override
            public void onSkuCheck(String currencySymbol, HashMap<String, Double> skuPrices) {
                // Copies into a TreeMap so the string lists the ids in sorted order, e.g. "Rp
                // {coins_1=15000.0, coins_2=30000.0}"; a null map prints as null.
                skuResult = currencySymbol + " " + (skuPrices == null ? null : new TreeMap<>(skuPrices));
            }
        });
    }

    /**
     * Writes the player straight into the preferences so tests skip the sign-in screen; init must
     * already have run.
     */
    protected static void signIn() {
        YogrtSdk.setToken("fb-1", "token-1", "player@example.com");
    }

    protected static void grantPermissions() {
        // SMS payment needs both of these; a test that doesn't grant them sees the activity ask
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    protected static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static YogrtActivity open(String action, Bundle extras) {
        Activity game = game();
        YogrtSdk.start(game, action, extras);
        // Builds the activity from the intent that start recorded, then idle runs any work posted
        // during setup.
        YogrtActivity activity = Robolectric.buildActivity(YogrtActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    protected static Bundle payExtras(int coins) {
        Bundle extras = new Bundle();
        extras.putString("gameName", "Demo Game");
        extras.putInt("coins", coins);
        extras.putString("key", "key-1");
        extras.putString("googlePublicKey", "public-key");
        extras.putString("googleProductId", "coins_1");
        // Put as an int, in the same way YogrtExample parses smsProductId.
        extras.putInt("smsProductId", 7);
        extras.putString("productName", "Gems");
        return extras;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for answers from the server's thread. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up without failing after 500 rounds of 10 ms, about five seconds; the test's own
        // assertion then fails if the result never came.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected void waitForPay() throws InterruptedException {
        waitUntil(() -> payResult != null);
    }
}
