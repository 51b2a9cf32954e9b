/*
 * Runs the SDK once as a game would, under Robolectric, and prints what the opened screen shows.
 * It starts a local YogrtServer, registers one store product with IabHelper, and calls
 * YogrtSdk.init with a callback that prints pay and SKU results. It then builds extras from the
 * example property and calls YogrtSdk.start from a plain Activity. The YogrtActivity that start
 * asked for is built from the intent Robolectric recorded. The main looper is pumped so server
 * answers arrive, and the visible view tree is printed before the server stops.
 */
package com.quadara.yogrt.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadara.yogrt.android.YogrtActivity;
import com.quadara.yogrt.android.YogrtSdk;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.server.YogrtServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example, not one of the tests: a game's part, under Robolectric (the Android host here).
 * -Dexample="ACTION key=value ..." gives the action ("none" for the player's screen) and the extras.
 */
@RunWith(RobolectricTestRunner.class)
public class YogrtExample {

    @Test
    public void run() throws Exception {
        // The first word is the action and each later word is a key=value extra; with no property
        // set, the example pays 10000 coins for a game named Demo.
        String[] args = System.getProperty("example", "pay gameName=Demo coins=10000").split(" ");
        YogrtServer server = YogrtServer.start();
        // the billing stand-in's store catalog
        IabHelper.addProduct("coins_1", "Rp15.000", 15000000000L, "IDR");

        YogrtSdk.init(RuntimeEnvironment.getApplication(), server.getUrl(), "coins_1", new YogrtSdk.YogrtCallback() {
            @Override
            public void onPayResult(String key, String transactionId, boolean isSuccess, int code) {
                System.out.println("game got resultPay: key=" + key + " transactionId=" + transactionId
                        + " success=" + isSuccess + " code=" + code);
            }

            @Override
            public void onSkuCheck(String currencySymbol, HashMap<String, Double> skuPrices) {
                System.out.println("game got sku prices: " + currencySymbol + " " + skuPrices);
            }
        });
        Bundle extras = new Bundle();
        // Starts at 1 because args[0] is the action; split with limit 2 keeps any further "=" in
        // the value, e.g. "name=a=b" gives key name and value a=b.
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            // coins and smsProductId go in as ints and everything else as strings; a non-numeric
            // value for those two makes parseInt throw NumberFormatException.
            if (pair[0].equals("coins") || pair[0].equals("smsProductId")) {
                extras.putInt(pair[0], Integer.parseInt(pair[1]));
            } else {
                extras.putString(pair[0], pair[1]);
            }
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // "none" becomes a null action, which YogrtSdk.start passes on unchanged.
        YogrtSdk.start(game, args[0].equals("none") ? null : args[0], extras);
        // Under Robolectric startActivity only records the intent, so the activity is built from
        // getNextStartedActivity to actually run it.
        YogrtActivity screen = Robolectric.buildActivity(YogrtActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // let the screen settle: answers from the server come back through the main looper
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 10 ms give the server's thread about half a second; the sleep lets
            // its reply be posted, and idle then runs it on the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "(closed)" marks a screen that finished itself during the wait.
        System.out.println("YogrtActivity" + (screen.isFinishing() ? " (closed)" : "") + " shows:");
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each visible TextView's text, or otherwise a
     * view's content description; a view that isn't VISIBLE is skipped together with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
