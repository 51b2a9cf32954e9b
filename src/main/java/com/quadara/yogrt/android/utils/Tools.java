/*
 * Static helpers for display size, Android version checks, short toasts and coin formatting.
 * getDisplaySize is the only one that keeps state, a Point cached on first use.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Tools {

    private static Point sDisplaySize;
    /**
     * Measured once and then cached. x is always the shorter side and y the longer, so a 1920x1080
     * landscape reading gives (1080, 1920). The same Point object is returned every time, so a
     * caller that changes it also changes the cache.
     */
    public static Point getDisplaySize(Context context) {
        if (sDisplaySize == null) {
            sDisplaySize = new Point();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm.widthPixels < dm.heightPixels) {
                sDisplaySize.x = dm.widthPixels;
                sDisplaySize.y = dm.heightPixels;
            } else {
                sDisplaySize.x = dm.heightPixels;
                sDisplaySize.y = dm.widthPixels;
            }
        }
        return sDisplaySize;
    }

    /**
     * True only for Samsung devices on API 21 or 22, with both bounds inclusive.
     */
    public static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1 ));
    }

    public static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    public static void showToast(Context baseActivity, int messageId) {
        Toast.makeText(baseActivity, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context baseActivity, String hint) {
        Toast.makeText(baseActivity, hint, Toast.LENGTH_SHORT).show();
    }


    /**
     * @param coins
     * @return the coins grouped by thousands, e.g. "10,000"
     */
    public static String getDecimalCoins(String coins){
        // Fractions are dropped using DecimalFormat's default half-even rounding, so "1234.5"
        // gives "1,234". A non-numeric string throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(Double.parseDouble(coins));
    }

    public static int getAndroidVersion() {
        int ret = 0;
        try{
            ret = Build.VERSION.SDK_INT;
        }catch(NumberFormatException e){

        }
        return ret;
    }

    public interface ImageCallBack {
        void success(Bitmap bitmap);
        void failed();
    }
}
