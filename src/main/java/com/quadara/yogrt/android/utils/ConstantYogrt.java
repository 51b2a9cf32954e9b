/*
 * Holds only string constants, grouped by prefix into PREF_KEY_ and BUNDLE_ key names plus one
 * relative folder path. Code that reads these keys must use the same strings that wrote the data,
 * so data already written under an old value can no longer be found if that value is changed here.
 */
package com.quadara.yogrt.android.utils;

public class ConstantYogrt {
    public static final String PREF_KEY_UID = "uid";
    public static final String PREF_KEY_TOKEN = "token";
    public static final String PREF_KEY_EMAIL= "email";

    public static final String PREF_KEY_LAST_LATITUDE = "last_latitude";
    public static final String PREF_KEY_LAST_LONGITUDE = "last_longitude";
    public static final String BUNDLE_SECURITY_CODE = "bundle_security_code";

    public static final String BUNDLE_PHONE_VERIFICODE = "phone_verificode";
    public static final String BUNDLE_PHONE_NUMBER = "phone_number";
    public static final String BUNDLE_PHONE_MATCH = "phone_match";
    public static final String BUNDLE_PHONE_MIN_LENGTH = "phone_min_length";

    public static final String FOLDER_REFERENCE_CODE = "yogrt/reference";

}
