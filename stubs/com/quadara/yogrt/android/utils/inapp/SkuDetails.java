// Stand-in for Google Play's in-app billing helper: a product of the store's catalog.
package com.quadara.yogrt.android.utils.inapp;

public class SkuDetails {
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * Unlike the helper's SkuDetails, which is parsed from Play's JSON, this stub takes the price
     * fields directly.
     */
    public SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
