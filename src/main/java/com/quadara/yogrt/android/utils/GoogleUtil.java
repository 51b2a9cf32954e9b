/*
 * An eagerly created singleton with two availability checks. isServiceAvailable answers true
 * without reading its context, and checkPlayServices asks Google Play services for the real status
 * of the device.
 */
package com.quadara.yogrt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleUtil {

    private final String TAG = getClass().getSimpleName();

    private static GoogleUtil ourInstance = new GoogleUtil();

    public static GoogleUtil getInstance() {
        return ourInstance;
    }

    public boolean isServiceAvailable(Context context) {
        return true;
    }

    /**
     * Returns false for any result other than SUCCESS. A user-resolvable error also shows the Play
     * services dialog with request code 9000, and any other error is only logged.
     */
    public boolean checkPlayServices(Activity activity) {
        boolean available = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, 9000).show();
            } else {
                Log.e(TAG, "This device is not supported.");
            }
            available = false;
        }

        return available;
    }

    private GoogleUtil() {
    }
}
