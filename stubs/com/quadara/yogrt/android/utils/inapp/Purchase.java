// Stand-in for Google Play's in-app billing helper: a product the player has bought.
package com.quadara.yogrt.android.utils.inapp;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " (payload: " + mDeveloperPayload + ")";
    }
}
