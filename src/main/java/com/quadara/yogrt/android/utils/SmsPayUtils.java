/*
 * Runs an SMS payment in two stages. It first asks the server for a transaction id with
 * GetTransactionIdRequest, then hands that id to PayUtils.payBySMS. The final result is reported
 * through YogrtSdk.resultPay, and successful payments are also logged to DCVirtualCurrency. The
 * shared instance uses the last context passed to getInstance, which must be an Activity because
 * it is cast for permission requests and for the payment.
 */
package com.quadara.yogrt.android.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quadara.yogrt.android.YogrtSdk;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.dataeye.DCVirtualCurrency;

public class SmsPayUtils {

    private static SmsPayUtils mSmsPayUtils;

    private final int REQUEST_PERMISSIONS = 1;
    private String mGoogleProductId;
    private String mGameName;
    private int mSmsProductId;
    private int mCoins;
    private String mPayKey;
    private static Context context;

    private boolean first = true;

    /**
     * Replaces the static context on every call, even when the instance already exists, so the
     * instance works with whichever context was passed last.
     */
    public static SmsPayUtils getInstance(Context ctx) {
        context = ctx;
        if (mSmsPayUtils == null) {
            synchronized (SmsPayUtils.class){
                if (mSmsPayUtils == null) {
                    mSmsPayUtils = new SmsPayUtils();
                }
            }
        }
        return mSmsPayUtils;
    }

    public SmsPayUtils(){}

    /**
     * The arguments are stored in fields before branching. While first is set and a permission is
     * missing, only the permission request is made and no payment starts, so the caller must call
     * again once permissions are granted. Otherwise the server request is sent with coins as the
     * price and the type "SMS".
     */
    public void payBySMS(String googleProductId, int smsProductId, String gameName, int coins, String payKey) {
        mGoogleProductId = googleProductId;
        mSmsProductId = smsProductId;
        mGameName = gameName;
        mCoins = coins;
        mPayKey = payKey;
        if (first && !PayUtils.checkPermissions(context)){
            requestPermissions();
        }else{
            GetTransactionIdRequest getTransactionIdRequest = new GetTransactionIdRequest();
            getTransactionIdRequest.register(newCallback(getTransactionIdRequest));
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            request.token = YogrtSdk.getToken().getToken();
            request.price = coins;
            request.type = "SMS";
            getTransactionIdRequest.setRequest(request);
            getTransactionIdRequest.run();
        }
    }

    /**
     * Asks only for the permissions that are still denied, with request code 1. The answer arrives
     * in the Activity's onRequestPermissionsResult, and nothing happens when no permission is
     * missing.
     */
    private void requestPermissions() {
        String[] permissions = PayUtils.getNotAllowedPermissions(context);
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions((Activity)context, permissions,
                    REQUEST_PERMISSIONS);
        }
    }

    // Each purchase gets its own request and a callback that holds its own details, so that a second purchase
    // started before the first one's result can't change that result.
    private BaseRequest.Callback newCallback(final GetTransactionIdRequest getTransactionIdRequest) {
        final String googleProductId = mGoogleProductId;
        final String gameName = mGameName;
        final int smsProductId = mSmsProductId;
        final int coins = mCoins;
        final String payKey = mPayKey;
        final Activity activity = (Activity) context;
        return new BaseRequest.Callback() {

            @Override
            public void onSuccess() {
                final String transactionId = getTransactionIdRequest.getTransactionId();

                Log.e("tubing", "transactionId : " + transactionId);
                Log.e("tubing", "mProductName : " + gameName);

                // coins is used both as the requested price and as the SMS payment amount. The
                // currency is fixed to IDR, smsID is 0, and no dialog is shown.
                PayUtils.payBySMS(activity,
                        smsProductId, transactionId, PayUtils.CURRENCY_IDR,
                        coins, 0,

                        gameName, false,
                        new PayUtils.CallBackCode() {
                            @Override
                            public void success() {
                                Log.e("tubing", "pay SMS success ");
                                // Success is reported with code 200 and the transaction id that
                                // the server issued.
                                YogrtSdk.resultPay(payKey, transactionId, true, 200);
                                DCVirtualCurrency.paymentSuccess(transactionId, googleProductId,
                                        coins, PayUtils.CURRENCY_IDR, "paySMS");
                            }

                            @Override
                            public void failure(int code) {
                                Log.e("tubing", "pay SMS failed ");
                                YogrtSdk.resultPay(payKey, transactionId, false, code);
                            }
                        });
            }

            @Override
            public void onFail(int errorCode) {
                Log.i("dai", "GetTransactionId fail");
                // A failed id request is reported with a null transaction id and the request's
                // error code.
                YogrtSdk.resultPay(payKey, null, false, errorCode);
            }
        };
    }
}
