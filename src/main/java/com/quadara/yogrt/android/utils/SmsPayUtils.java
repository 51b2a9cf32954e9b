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

    public void payBySMS(String googleProductId, int smsProductId, String gameName, int coins, String payKey) {
        mGoogleProductId = googleProductId;
        mSmsProductId = smsProductId;
        mGameName = gameName;
        mCoins = coins;
        mPayKey = payKey;
        if (first && !PayUtils.checkPermissions(context)){
            requestPermissions();
        }else{
            if (mGetTransactionIdRequest == null) {
                mGetTransactionIdRequest = new GetTransactionIdRequest();
                mGetTransactionIdRequest.register(mCallback);
            }
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            request.token = YogrtSdk.getToken().getToken();
            request.price = coins;
            request.type = "SMS";
            mGetTransactionIdRequest.setRequst(request);
            mGetTransactionIdRequest.run();
        }
    }

    private void requestPermissions() {
        String[] permissions = PayUtils.getNotAllowedPermissions(context);
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions((Activity)context, permissions,
                    REQUEST_PERMISSIONS);
        }
    }

    private GetTransactionIdRequest mGetTransactionIdRequest;

    private BaseRequest.Callback mCallback = new BaseRequest.Callback() {

        @Override
        public void onSuccess() {
            final String trasactionId = mGetTransactionIdRequest.getTransactionId();

            Log.e("tubing", "trasactionID : " + trasactionId);
            Log.e("tubing", "mProductName : " + mGameName);

            PayUtils.payBySMS((Activity)context,
                    mSmsProductId, trasactionId, PayUtils.CURRENCY_IDR,
                    mCoins, 0,

                    mGameName, false,
                    new PayUtils.CallBackCode() {
                        @Override
                        public void success() {
                            Log.e("tubing", "pay SMS success ");
                            YogrtSdk.resultPay(mPayKey, trasactionId, true, 200);
                            DCVirtualCurrency.paymentSuccess(trasactionId, mGoogleProductId,
                                    mCoins + 0.0, PayUtils.CURRENCY_IDR, "paySMS");
                        }

                        @Override
                        public void failure(int code) {
                            Log.e("tubing", "pay SMS failed ");
                            YogrtSdk.resultPay(mPayKey, trasactionId, false, code);
                        }
                    });
        }

        @Override
        public void onFail(int errorCode) {
            Log.i("dai", "GetTransactionId fail");
        }
    };
}
