// Stand-in for Google Play's in-app billing helper, the client of Play's billing service.
// The store's catalog and the player's owned purchases start empty and are set only by a test's or
// the example's own calls (addProduct, addOwnedPurchase). A purchase answers unpaid unless a test's
// own call to setNextPurchasePaid made the next one pay.
package com.quadara.yogrt.android.utils.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> sCatalog = new HashMap<>();
    private static final Map<String, Purchase> sOwned = new HashMap<>();
    private static boolean sNextPurchasePaid;

    private boolean mDebugLog;

    /**
     * The key is ignored here, while the real helper keeps it to verify the signatures of
     * purchases.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public static void addProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
        sCatalog.put(sku, new SkuDetails(price, priceAmountMicros, currencyCode));
    }

    public static void addOwnedPurchase(String sku) {
        sOwned.put(sku, new Purchase(sku, null));
    }

    public static void setNextPurchasePaid(boolean paid) {
        sNextPurchasePaid = paid;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The real helper binds to Play's billing service and can report a failure. This stub always
     * reports success at once.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        inventory.mPurchaseMap.putAll(sOwned);
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                if (sCatalog.containsKey(sku)) inventory.mSkuMap.put(sku, sCatalog.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (sOwned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    /**
     * The real flow opens Play's purchase screen, gives its result through handleActivityResult
     * and throws IabAsyncInProgressException while another call runs. This stub answers at once
     * and never throws.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (mDebugLog) Log.d("IabHelper", "launchPurchaseFlow " + sku);
        if (!sNextPurchasePaid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }
        sNextPurchasePaid = false;
        Purchase purchase = new Purchase(sku, extraData);
        sOwned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /**
     * This always returns false, while the real helper returns true for the request code of its
     * own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
