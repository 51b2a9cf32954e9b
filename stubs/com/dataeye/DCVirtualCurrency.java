// Stand-in for DataEye's analytics SDK: it only logs the payment events it is given.
package com.dataeye;

import android.util.Log;

public class DCVirtualCurrency {

    public static void paymentSuccess(String orderId, String iapId, double currencyAmount,
                                      String currencyType, String paymentType) {
        Log.i("DataEye", "paymentSuccess " + orderId + " " + iapId + " " + currencyAmount + " "
                + currencyType + " " + paymentType);
    }
}
