// Stand-in for BluePay's SDK (SMS and cash-card payments): the client set-up, which always succeeds.
package com.bluepay.pay;

import android.app.Activity;

import com.bluepay.interfaceClass.BlueInitCallback;

import java.util.List;

public class Client {

    public static void setRefInfo(String language, String key, int productId, String promotionId, List<String> refs) {
    }

    public static void init(Activity activity, BlueInitCallback callback) {
        callback.initComplete("200", "init success");
    }
}
