package com.quadara.yogrt.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatterUtils {

    /** Turns Facebook's birthday "MM/dd/yyyy" into "yyyy-MM-dd"; a date it can't parse is returned as it is. */
    public static String formatDate(String date) {
        SimpleDateFormat facebook = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        facebook.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(facebook.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
