/*
 * Colours the first case-insensitive match of a key inside a text, to highlight it.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class SpannableUtils {

    /** The text with the part matching key, ignoring case, in that colour. */
    public static CharSequence genSpannableLow(Context context, String text, String key, int colorRes) {
        // Empty text or an empty key returns the text unchanged as a plain String, not a
        // spannable.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) return text;
        SpannableString spannable = new SpannableString(text);
        // Both sides are lower-cased in Locale.US so matching doesn't depend on the device locale;
        // e.g. text "Demo Game" and key "game" give start 5 and a span from 5 to 9.
        int start = text.toLowerCase(Locale.US).indexOf(key.toLowerCase(Locale.US));
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With no match the spannable carries no span.
        return spannable;
    }
}
