/*
 * Starts payments through three channels and reports each outcome to a CallBackCode. SMS and
 * Indomog cash-card payments first set BluePay reference info, then go through clientInit, which
 * checks runtime permissions and initializes the BluePay client before the BluePay payment call; a
 * result code of 200 means success. Google Play purchases use the IabHelper held by a
 * YogrtActivity and are consumed before success is reported. The static permission helpers share
 * the mPermissions list, and the coin checks match amounts against fixed lists.
 */
package com.quadara.yogrt.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quadara.yogrt.android.YogrtActivity;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.android.utils.inapp.IabResult;
import com.quadara.yogrt.android.utils.inapp.Purchase;
import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {

    public static final String CURRENCY_IDR = "IDR";
    /**
     * Allowed SMS amounts; checkSMSCoins accepts only exact matches, so 10000 passes and 20000
     * does not.
     */
    private static final int[] SMS_COINS_LIST = new int[] {5000, 10000, 50000, 100000};
    /**
     * Allowed Unipin amounts for checkUnipinCoins; 20000 is accepted here although the SMS list
     * rejects it.
     */
    private static final int[] UNIPIN_COINS_LIST = new int[] {20000, 50000, 100000, 200000, 500000};

    /**
     * Reports success only when BluePay finishes with code 200, and any other code goes to
     * callback.failure with that code. If clientInit fails, for example because a permission is
     * missing, the result is failure(400).
     */
    public static void payBySMS(final Activity activity,
                                int smsProductId,
                                final String transactionId,
                                final String currency, final int price, final int smsID,
                                final String productName,
                                final boolean isShowDialog,
                                final CallBackCode callback) {

        // Set on every call, before clientInit runs Client.init.
        Client.setRefInfo("en", "YOUR_BLUEPAY_KEY", smsProductId, "1000", new ArrayList<>());
        clientInit(activity, new CallBack() {
            @Override
            public void success() {
                BluePay bluePayInstance = BluePay.getInstance();
                // Landscape
                bluePayInstance.setLandscape(true);

                Log.e("tubing", "回调成功");

                // The integer price is sent as its decimal string, so 5000 becomes "5000";
                // isShowDialog is passed through unchanged.
                bluePayInstance.payBySMS(activity, transactionId, currency, price + "", smsID, productName, isShowDialog, new IPayCallback() {

                    // bluePay回调提示
                    @Override
                    public void onFinished(BlueMessage blueMessage) {
                        Log.e("tubing", "支付完成");
                        Log.i("dai", "result_ok");
                        // result
                        Log.e("tubing", "blueMessage.getCode()==" + blueMessage.getCode());
                        if (blueMessage != null) {
                            if (blueMessage.getCode() == 200) {
                                if (callback != null) {
                                    callback.success();
                                }
                                // Returning here keeps the failure call below from also running
                                // after a success.
                                return;
                            } else {
                                Log.i("dai", "pay failed");
                            }
                        } else {
                            Log.i("dai", "blueMessage == null");
                        }

                        if (callback != null) {
                            callback.failure(blueMessage.getCode());
                        }
                    }
                });
            }

            @Override
            public void failure() {
                Log.e("tubing", "回调成功");
                if (callback != null) {
                    callback.failure(400);
                }
            }
        });
    }

    /**
     * Same sequence as payBySMS, but it pays with a cash card on the "indomog" channel. Code 200
     * reports success, and other codes report failure with that code.
     */
    public static void payByMogPlay(final Activity activity, int smsProductId,
                                    final String uid,
                                    final String transactionId, final String productName,
                                    final String cardNo,
                                    final CallBackCode callback) {

        Client.setRefInfo("en", "YOUR_BLUEPAY_KEY", smsProductId, "1000", new ArrayList<>());
        clientInit(activity, new CallBack() {
            @Override
            public void success() {
                BluePay bluePayInstance = BluePay.getInstance();
                bluePayInstance.setLandscape(true);
                bluePayInstance.payByCashcard(activity,
                        uid, transactionId, productName, "indomog", cardNo,
                        null,
                        new IPayCallback() {
                            @Override
                            public void onFinished(final BlueMessage blueMessage) {
                                Log.i("dai", "result_ok");
                                if (blueMessage != null) {
                                    if (blueMessage.getCode() == 200) {
                                        if (callback != null) {
                                            callback.success();
                                        }
                                        return;
                                    } else {
                                        Log.i("dai", "pay failed");
                                    }
                                } else {
                                    Log.i("dai", "blueMessage == null");
                                }

                                if (callback != null) {
                                    callback.failure(blueMessage.getCode());
                                }
                            }
                        });
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * Requires activity to be a YogrtActivity, because it is cast to reach mHelper. When mHelper
     * is null nothing happens and the callback is never called. If another IabHelper operation is
     * running, launching throws, and only a toast is shown, again without a callback.
     */
    public static void payByGoogle(final Activity activity, final String productId,
                                   final CallBackCode callback) {
        try {
            if (((YogrtActivity)activity).mHelper != null) {
                final IabHelper iabHelper = ((YogrtActivity) activity).mHelper;
                iabHelper.launchPurchaseFlow(activity, productId, YogrtActivity.RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                                Log.e("KOS", "Purchase finished: " + result + ", purchase: " + purchase);

                                if (iabHelper == null) {
                                    if (callback != null) {
                                        callback.failure(result.getResponse());
                                    }
                                    return;
                                }

                                // A failed purchase shows a toast and passes the result's response
                                // code to the callback without trying to consume it.
                                if (result.isFailure()) {
                                    Tools.showToast(activity, "Error purchasing: " + result);
                                    if (callback != null) {
                                        callback.failure(result.getResponse());
                                    }
                                    return;
                                }

                                Log.e("KOS", "Purchase successful.");

                                // A successful purchase is consumed before success is reported, so
                                // callback.success fires only after consumption succeeds. A failed
                                // consumption reports its own response code instead.
                                try {
                                    iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            Log.e("KOS", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                            if (result.isSuccess()) {
                                                // successfully consumed, so report success to the caller
                                                Log.e("KOS", "Consumption successful. Provisioning.");
                                                if (callback != null) {
                                                    callback.success();
                                                }
                                            } else {
                                                Tools.showToast(activity, "Error while consuming: " + result);
                                                if (callback != null) {
                                                    callback.failure(result.getResponse());
                                                }
                                            }
                                        }
                                    });
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    // Consumption could not start because another asynchronous
                                    // operation is running, so the purchase result's response code
                                    // is reported as the failure.
                                    Tools.showToast(activity, "Error consuming gas. Another async operation in progress.");
                                    if (callback != null) {
                                        callback.failure(result.getResponse());
                                    }
                                }
                            }
                        }, YogrtActivity.PAYLOAD);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Tools.showToast(activity, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Fails at once, without calling BluePay, when checkPermissions is false. Otherwise
     * Client.init is called, and when it completes it is called again; only the inner completion
     * decides the outcome. There, "200" calls success, "404" calls failure, and any other string
     * calls neither. An exception at that point, such as from a null loginResult, is caught and
     * turned into failure.
     */
    private static void clientInit(final Activity activity, final CallBack callback) {
        if (!checkPermissions(activity)) {
            if (callback != null) {
                callback.failure();
            }
        } else {
            Client.init(activity, new BlueInitCallback() {
                @Override
                public void initComplete(String loginResult, String arg1) {
                    Client.init(activity, new BlueInitCallback() {

                        // 结果回调，验证成功或者失败
                        @Override
                        public void initComplete(String loginResult, String arg1) {
                            String result = null;
                            try {
                                if (loginResult.equals("200")) {
                                    if (callback != null) {
                                        callback.success();
                                    }
                                    result = "User Login Success!";
                                } else if (loginResult.equals("404")) {
                                    if (callback != null) {
                                        callback.failure();
                                    }
                                    result = "User Login Failed!";
                                }
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.failure();
                                }
                                result = e.getMessage();
                            }

                            Log.i("dai", "----> " + result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Outcome callback of the public payment methods. The failure code is the BluePay or Google
     * Play response code, or 400 when payBySMS could not initialize the client.
     */
    public interface CallBackCode {
        void success();
        void failure(int code);
    }

    /**
     * Code-less callback that clientInit reports to.
     */
    public interface CallBack {
        void success();
        void failure();
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true without
     * checking. From API 23, a null context yields false, and the loop stops at the first
     * permission in mPermissions that is not granted.
     */
    public static boolean checkPermissions(Context context) {
        boolean isHasPermissions = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (context != null) {
                for (int i = 0; i < mPermissions.length; i++) {
                    int result = ContextCompat.checkSelfPermission(context, mPermissions[i]);
                    Log.i("dai", mPermissions[i] + " result = " + result);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Log.i("dai", mPermissions[i] + " not allowed");
                        isHasPermissions = false;
                        break;
                    }
                }
            } else {
                isHasPermissions = false;
            }
        }

        return isHasPermissions;
    }

    /**
     * Returns null, not an empty array, when nothing is missing, below API 23, or for a null
     * context. Otherwise it returns the denied entries of mPermissions in their listed order, for
     * example {READ_PHONE_STATE} when only SEND_SMS is granted.
     */
    public static String[] getNotAllowedPermissions(Context context) {
        String[] permissions = null;
        if (context != null && Build.VERSION.SDK_INT >= 23) {
            List<String> askPermission = new ArrayList<>();
            for (int i = 0; i < mPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, mPermissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    askPermission.add(mPermissions[i]);
                }
            }
            if (askPermission.size() > 0) {
                permissions = new String[askPermission.size()];
                askPermission.toArray(permissions);
            }
        }
        return permissions;
    }

    /**
     * Runtime permissions read by both permission helpers. Being a static field, it is set when
     * the class loads, before any method can read it.
     */
    private static String[] mPermissions = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Linear scan that returns false for any amount not in SMS_COINS_LIST, including 0 and
     * negative values.
     */
    public static boolean checkSMSCoins(int coins) {
        boolean isExist = false;
        for (int i = 0; i < SMS_COINS_LIST.length; i++) {
            if (coins == SMS_COINS_LIST[i]) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Same exact-match scan over UNIPIN_COINS_LIST, so 500000 is accepted and 5000 is not.
     */
    public static boolean checkUnipinCoins(int coins) {
        boolean isExist = false;
        for (int i = 0; i < UNIPIN_COINS_LIST.length; i++) {
            if (coins == UNIPIN_COINS_LIST[i]) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
