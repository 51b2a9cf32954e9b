/*
 * Robolectric tests of the SDK's entry points: its screen before and after init, the
 * transaction-id request against the local YogrtServer, SMS payment through the BluePay stub, date
 * formatting, the Twitter share text, the Play services check and small device helpers. The game
 * activity, init, signIn, grantPermissions, waitUntil, waitForPay, the server and the recorded
 * payment results come from GameTestBase. Each test that stops the server does so last, because
 * the requests after the stop expect BaseRequest.CODE_NO_ANSWER instead of an HTTP code.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.content.Intent;

import com.bluepay.pay.BluePay;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.GoogleUtil;
import com.quadara.yogrt.android.utils.ShareTools;
import com.quadara.yogrt.android.utils.SmsPayUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.commons.util.DateFormatterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YogrtSdkTest extends GameTestBase {

    @Test
    public void screenOpensOnlyAfterInit() throws Exception {
        // Sets the static sContext to null by reflection, so that an init done by an earlier test
        // in the same process cannot let the screen open here.
        Field context = YogrtSdk.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        Activity game = game();
        YogrtSdk.start(game, "more", null);
        // The intent that start fired is kept and built twice below, once before init and once
        // after, so both launches carry the same extras.
        final Intent intent = shadowOf(game).getNextStartedActivity();
        assertThrows(UnsupportedOperationException.class, () -> Robolectric.buildActivity(YogrtActivity.class, intent).setup());

        init();
        assertTrue(YogrtSdk.isInit());
        // After init the product ids come back joined by commas, in the order "coins_1,coins_2".
        assertEquals("coins_1,coins_2", YogrtSdk.getProductList());
        assertFalse(Robolectric.buildActivity(YogrtActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void transactionIdRequestAnswersIdOrServerCode() throws Exception {
        // Each run adds exactly one entry: the transaction id on success, or "fail <code>" on
        // failure.
        final List<String> answers = new ArrayList<>();
        final GetTransactionIdRequest request = new GetTransactionIdRequest();
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                answers.add(request.getTransactionId());
            }

            @Override
            public void onFail(int code) {
                answers.add("fail " + code);
            }
        });
        GetTransactionIdRequest.Request body = new GetTransactionIdRequest.Request();
        body.token = "token-1";
        body.price = 10000;
        body.type = "SMS";
        request.setRequest(body);
        for (int i = 1; i <= 2; i++) {
            request.run();
            // The lambda needs an effectively final copy of i; waiting for each answer before the
            // next run keeps the entries in run order.
            final int count = i;
            waitUntil(() -> answers.size() == count);
        }
        // The server builds ids as type + "-" + a random UUID, so type "SMS" gives "SMS-…" and two
        // runs give different ids.
        assertTrue(answers.get(0).startsWith("SMS-"));
        assertNotEquals(answers.get(0), answers.get(1));

        // The server answers 401 to a request that has no token.
        body.token = null;
        request.run();
        waitUntil(() -> answers.size() == 3);
        assertEquals("fail 401", answers.get(2));

        server.stop();
        body.token = "token-1";
        request.run();
        waitUntil(() -> answers.size() == 4);
        assertEquals("fail " + BaseRequest.CODE_NO_ANSWER, answers.get(3));
    }

    @Test
    public void formatDateTurnsFacebookBirthday() {
        // A Facebook birthday in MM/dd/yyyy, such as 12/31/1990, becomes 1990-12-31. A string in
        // any other shape comes back unchanged.
        assertEquals("1990-12-31", DateFormatterUtils.formatDate("12/31/1990"));
        assertEquals("31.12.1990", DateFormatterUtils.formatDate("31.12.1990"));
    }

    @Test
    public void smsPayWithoutScreenReachesGame() throws Exception {
        signIn();
        grantPermissions();
        // The BluePay stub clears this flag after one payment, so only key-2 is paid (200) and
        // key-3 and key-4 get 402.
        BluePay.setNextPaymentPaid(true);
        SmsPayUtils.getInstance(game()).payBySMS("coins_1", 7, "Demo Game", 10000, "key-2");
        waitForPay();
        assertEquals("key-2 true 200", payResult);
        assertTrue(payTransactionId.startsWith("SMS-"));

        payResults.clear();
        Activity game = game();
        SmsPayUtils.getInstance(game).payBySMS("coins_1", 7, "Demo Game", 10000, "key-3");
        SmsPayUtils.getInstance(game).payBySMS("coins_2", 8, "Demo Game", 20000, "key-4");
        waitUntil(() -> payResults.size() == 2);
        // The list is sorted so that the check does not depend on which of the two payments
        // answers first.
        Collections.sort(payResults);
        assertEquals(Arrays.asList("key-3 false 402", "key-4 false 402"), payResults);

        server.stop();
        payResult = null;
        SmsPayUtils.getInstance(game()).payBySMS("coins_1", 7, "Demo Game", 10000, "key-5");
        waitForPay();
        // With no server, the payment fails with the same code that the transaction-id request
        // reports when nothing answers.
        assertEquals("key-5 false " + BaseRequest.CODE_NO_ANSWER, payResult);
    }

    @Test
    public void twitterStringCutsContentAndAddsPlacePictureLink() {
        Activity context = game();
        // 150 characters of content: only the first 100 are kept and "..." is added. The place,
        // "[pic]" for the photos and " - " plus the link follow.
        String content = String.join("", Collections.nCopies(15, "0123456789"));
        assertEquals(content.substring(0, 100) + "... ( At Jakarta )  [pic]  - http://link",
                ShareTools.getTwitterString(context, content, Arrays.asList("photo"), "http://link", "Jakarta"));
        // With no photos and no link, only the content and the place remain, ending in a space.
        assertEquals("short ( At Jakarta ) ", ShareTools.getTwitterString(context, "short", null, null, "Jakarta"));
        // With null content and a photo, the share_photo string takes the place of the content.
        assertEquals(context.getString(R.string.share_photo) + " - http://link",
                ShareTools.getTwitterString(context, null, Arrays.asList("photo"), "http://link", null));
    }

    @Test
    public void playServicesCheckShowsErrorDialogWhereMissing() {
        // Play services are missing in this run, so the check returns false and shows Google's
        // error dialog.
        assertFalse(GoogleUtil.getInstance().checkPlayServices(game()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolsHelpers() {
        // The number gets comma thousands separators: 10000 becomes "10,000".
        assertEquals("10,000", Tools.getDecimalCoins("10000"));
        // getAndroidVersion gives the SDK level that this Robolectric run emulates, 35 here.
        assertEquals(35, Tools.getAndroidVersion());
        assertFalse(Tools.isBrokenSamsungDevice());
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, Tools.getDisplaySize(RuntimeEnvironment.getApplication()).x);
    }
}
