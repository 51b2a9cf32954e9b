// Stand-in for BluePay's SDK (SMS and cash-card payments). A payment answers unpaid (code 402)
// unless a test's own call to setNextPaymentPaid made the next one answer 200.
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {
    private static final BluePay sInstance = new BluePay();
    private static boolean sNextPaid;

    public static BluePay getInstance() {
        return sInstance;
    }

    public static void setNextPaymentPaid(boolean paid) {
        sNextPaid = paid;
    }

    public void setLandscape(boolean landscape) {
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
                         String productName, boolean isShowDialog, IPayCallback callback) {
        finish(callback);
    }

    public void payByCashcard(Activity activity, String uid, String transactionId, String productName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        finish(callback);
    }

    private static void finish(IPayCallback callback) {
        int code = sNextPaid ? 200 : 402;
        sNextPaid = false;
        callback.onFinished(new BlueMessage(code));
    }
}
