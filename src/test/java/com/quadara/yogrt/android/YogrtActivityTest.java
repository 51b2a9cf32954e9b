/*
 * Drives YogrtActivity through each action and checks what the screen shows and what reaches the
 * game's callback. Each test opens the screen through GameTestBase.open, clicks views by id, and
 * uses waitForPay where a payment goes over the network. Outcomes are chosen beforehand through
 * BluePay.setNextPaymentPaid, IabHelper.setNextPurchasePaid and FacebookSdk.setAccount. The tests
 * cover sign-in, the player's screen, the payment methods offered, SMS, cash card and Google
 * payment, the SKU check, back navigation and the more screen.
 */
package com.quadara.yogrt.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bluepay.pay.BluePay;
import com.facebook.FacebookSdk;
import com.quadara.yogrt.android.fragment.MoreFragment;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ConstantYogrt;
import com.quadara.yogrt.android.utils.inapp.IabHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YogrtActivityTest extends GameTestBase {

    private static int visibility(YogrtActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(YogrtActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so work the click posted to the main looper has run before the
     * assertions.
     */
    private static void click(YogrtActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void signInKeepsPlayerThenPayScreenShows() throws Exception {
        // With no Facebook account set, the first sign-in attempt fails.
        FacebookSdk.setAccount(null, null);
        YogrtActivity activity = open("pay", payExtras(10000));
        // The close button is hidden while the sign-in screen shows and becomes visible after
        // sign-in.
        assertEquals(View.GONE, visibility(activity, R.id.btn_close));

        click(activity, R.id.btn_login_facebook);
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // After a failed sign-in the sign-in button is still there and no token is stored.
        assertNotNull(activity.findViewById(R.id.btn_login_facebook));
        assertNull(YogrtSdk.getToken());

        // The account supplies an id, names, an email and a birthday; the checks below expect the
        // id as uid and fb-token as token.
        FacebookSdk.setAccount("fb-token", new JSONObject().put("id", "fb-42").put("first_name", "Ann")
                .put("last_name", "Lee").put("email", "ann@example.com").put("birthday", "12/31/1990"));
        click(activity, R.id.btn_login_facebook);
        assertEquals("fb-42", YogrtSdk.getToken().getUid());
        assertEquals("fb-token", YogrtSdk.getToken().getToken());
        assertEquals("ann@example.com", activity.getSharedPreferences("yogrt", 0).getString(ConstantYogrt.PREF_KEY_EMAIL, null));
        // With action pay, a successful sign-in leads straight to the payment choices, here for
        // 10000 coins.
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_choose));
        assertEquals("10000 coins", text(activity, R.id.txt_coins));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_close));
    }

    @Test
    public void signedInPlayerWithoutActionSeesUserScreen() {
        signIn();
        Bundle extras = new Bundle();
        extras.putString("gameName", "Demo Game");
        // A null action with a stored player opens the player's screen, filled with uid fb-1 and
        // the gameName extra.
        YogrtActivity activity = open(null, extras);
        assertEquals("fb-1", text(activity, R.id.txt_uid));
        assertEquals("Demo Game", text(activity, R.id.txt_game_name));
    }

    @Test
    public void payScreenShowsMethodsAllowedForCoins() {
        signIn();
        YogrtActivity activity = open("pay", payExtras(5000));
        // The title is the game name with its matching part coloured blue; the colour of the first
        // span is checked.
        Spanned title = (Spanned) ((TextView) activity.findViewById(R.id.txt_title)).getText();
        assertEquals("Demo Game", title.toString());
        assertEquals(ContextCompat.getColor(activity, R.color.blue),
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("5000 coins", text(activity, R.id.txt_coins));
        // At 5000 coins SMS and Google are offered but the balance card is not; at 20000 SMS is
        // hidden and the balance card shows, so those limits lie between the two amounts.
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_choose_sms));
        assertEquals(View.GONE, visibility(activity, R.id.btn_choose_balance));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_choose_google));

        activity = open("pay", payExtras(20000));
        assertEquals(View.GONE, visibility(activity, R.id.btn_choose_sms));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_choose_balance));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_choose_google));
    }

    @Test
    public void smsPayReachesGamePaidOrUnpaid() throws Exception {
        signIn();
        grantPermissions();
        // The test expects this to cover one payment only: the second pay below, with nothing set,
        // ends unpaid with code 402.
        BluePay.setNextPaymentPaid(true);
        YogrtActivity activity = open("pay", payExtras(10000));
        click(activity, R.id.btn_choose_sms);
        waitForPay();
        // The format is "key isSuccess code" from GameTestBase; a paid SMS reports 200.
        assertEquals("key-1 true 200", payResult);
        // Transaction ids carry the payment type as a prefix, here SMS-.
        assertTrue(payTransactionId.startsWith("SMS-"));
        assertTrue(activity.isFinishing());

        // Cleared so waitForPay waits for the new payment instead of returning at once.
        payResult = null;
        activity = open("pay", payExtras(10000));
        click(activity, R.id.btn_choose_sms);
        waitForPay();
        assertEquals("key-1 false 402", payResult);

        payResult = null;
        activity = open("pay", payExtras(10000));
        // No idle here, so back is pressed before the transaction id answer arrives; the game
        // still gets false with 402.
        activity.findViewById(R.id.btn_choose_sms).performClick();
        activity.onBackPressed(); // while the transaction id loads
        waitForPay();
        assertEquals("key-1 false 402", payResult);
    }

    @Test
    public void smsPayAsksForMissingPermissionsThenGoesOn() throws Exception {
        signIn();
        BluePay.setNextPaymentPaid(true);
        YogrtActivity activity = open("pay", payExtras(10000));
        click(activity, R.id.btn_choose_sms);
        // Without granted permissions, choosing SMS asks for both at once and no payment starts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE), asked);
        assertNull(payResult);

        grantPermissions();
        // Granting and then passing the result back resumes the SMS payment without another click.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForPay();
        assertEquals("key-1 true 200", payResult);
    }

    @Test
    public void cashCardChecksNumberThenPays() throws Exception {
        signIn();
        grantPermissions();
        YogrtActivity activity = open("pay", payExtras(50000));
        click(activity, R.id.btn_choose_balance);
        ((TextView) activity.findViewById(R.id.edit_card_no)).setText("1234567890123456789");
        click(activity, R.id.btn_send);
        assertEquals(activity.getString(R.string.card_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(activity, R.id.waitver_loading));

        // Set only now, so the paid result belongs to the accepted number.
        BluePay.setNextPaymentPaid(true);
        ((TextView) activity.findViewById(R.id.edit_card_no)).setText("12345678901234567890");
        click(activity, R.id.btn_send);
        waitForPay();
        assertEquals("key-1 true 200", payResult);
        assertTrue(payTransactionId.startsWith("CASHCARD-"));
    }

    @Test
    public void googlePayInPayScreenReachesGame() throws Exception {
        signIn();
        grantPermissions();
        IabHelper.setNextPurchasePaid(true);
        YogrtActivity activity = open("pay", payExtras(10000));
        click(activity, R.id.btn_choose_google);
        waitForPay();
        // A successful Google payment reports code 0 where SMS reports 200.
        assertEquals("key-1 true 0", payResult);
        assertTrue(payTransactionId.startsWith("GOOGLE-"));
    }

    @Test
    public void payGoogleActionConsumesOwnedThenPays() throws Exception {
        signIn();
        // With a coins_1 purchase already owned, payGoogle still ends with a paid result.
        IabHelper.addOwnedPurchase("coins_1");
        IabHelper.setNextPurchasePaid(true);
        YogrtActivity activity = open("payGoogle", payExtras(15000));
        // payGoogle keeps the choice pager hidden.
        assertEquals(View.GONE, visibility(activity, R.id.pager_container));
        waitForPay();
        assertEquals("key-1 true 0", payResult);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("DataEye");
        // The last DataEye log line records the payment: a null first field, product coins_1,
        // price 15000.0 in IDR, and the action.
        assertEquals("paymentSuccess null coins_1 15000.0 IDR payGoogle", events.get(events.size() - 1).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkGoogleSkuListHandsPricesToGame() {
        signIn();
        Bundle extras = new Bundle();
        extras.putString("googlePublicKey", "public-key");
        YogrtActivity activity = open("CheckGoogleSkuList", extras);
        // Prices for both product ids given to init come back with the currency symbol Rp, sorted
        // by GameTestBase's TreeMap.
        assertEquals("Rp {coins_1=15000.0, coins_2=30000.0}", skuResult);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsToChoicesThenCloses() {
        signIn();
        // 50000 coins, so the balance card is offered.
        YogrtActivity activity = open("pay", payExtras(50000));
        click(activity, R.id.btn_choose_balance);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_unipin));
        // The first back leaves the card form for the choices without closing; the second back
        // closes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_choose));
        assertEquals(View.GONE, visibility(activity, R.id.layout_send));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreScreenShowsAndCloseButtonCloses() {
        // The more screen needs neither a signed-in player nor extras.
        YogrtActivity activity = open("more", null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MoreFragment);
        click(activity, R.id.btn_close);
        assertTrue(activity.isFinishing());
    }
}
