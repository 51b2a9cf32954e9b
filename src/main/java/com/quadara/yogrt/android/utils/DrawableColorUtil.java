package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

public class DrawableColorUtil {

    private final Context mContext;

    private DrawableColorUtil(Context context) {
        mContext = context;
    }

    public static DrawableColorUtil getInstance(Context context) {
        return new DrawableColorUtil(context);
    }

    /** A drawable in that colour whose ends are half circles. */
    public Drawable getHalfCircleDrawable(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(mContext, colorRes));
        // the radius is cut to half the shorter side, so the ends are half circles
        drawable.setCornerRadius(Float.MAX_VALUE);
        return drawable;
    }
}
