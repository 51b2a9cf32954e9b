/*
 * Runs an in-app top-up screen. The user picks SMS, card-number or Google payment for a coin
 * amount. The fragment then asks the server for a transaction id, and a shared callback passes it
 * to the matching PayUtils payment routine, reports the outcome through YogrtSdk.resultPay and
 * finishes the host activity. The field mState decides both which layout refreshState shows and
 * which branch the callback takes, so each path sets it before its request runs.
 * onPermissionsResult and onBackPressed are plain public methods, not framework overrides, so they
 * act only when the host activity calls them.
 */
package com.quadara.yogrt.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadara.yogrt.android.YogrtSdk;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.DrawableColorUtil;
import com.quadara.yogrt.android.utils.GoogleUtil;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.android.utils.SpannableUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.widget.CustomButton2View;
import com.quadara.yogrt.android.widget.CustomEditText;
import com.quadara.yogrt.android.widget.CustomTextView;
import com.dataeye.DCVirtualCurrency;

public class RechargeFragment extends Fragment implements View.OnClickListener {

    /**
     * Screen states held in mState: 0 shows the chooser, 1 SMS, 2 the card-number form and 3
     * Google. Any other value leaves all three layouts hidden by refreshState.
     */
    private final int STATE_CHOOSE = 0;
    private final int STATE_SMS = 1;
    private final int STATE_UNIPIN = 2;
    private final int STATE_GOOGLE = 3;

    private CustomTextView mTxtTitle;
    private CustomTextView mTxtCoins;
    private CustomTextView mTxtSMSHint;
    private CustomButton2View mBtnChooseSMS;
    private CustomButton2View mBtnChooseUnipin;
    private CustomButton2View mBtnChooseGoogle;
    private CustomButton2View mBtnSend;
    private View mLayoutChoose;
    private View mLayoutSMS;
    private View mLayoutUnipin;
    private View mLoadView;

    private CustomEditText mEditCard;
    private ImageView mImageBack;

    /**
     * Created lazily by the first pay call and reused for every later attempt. mCallback is
     * registered once, at creation, and detached in onDestroy.
     */
    private GetTransactionIdRequest mGetTransactionIdRequest;

    /**
     * Read at answer time by mCallback, so it must still name the chosen method when the
     * transaction id arrives.
     */
    private int mState;

    /**
     * Sent as the request price. PayUtils also uses it to decide which chooser buttons appear.
     */
    private int mCoins;
    private String mAction;
    private String mProductName;
    /**
     * Handed unchanged to YogrtSdk.resultPay with each success or failure.
     */
    private String mPayKey;
    /**
     * Passed as the product id to both PayUtils.payBySMS and PayUtils.payByMogPlay.
     */
    private int mSMSProductId;
    private String mGameName;

    /**
     * Set by showLoading and cleared by hideLoading; while it is set, onClick and onBackPressed
     * ignore input.
     */
    private boolean isLoading;

    private String mGooglePublicKey;
    private String mGoogleProductId;

    /**
     * Keys shared by the fragment arguments and the saved-instance bundle. BUNDLE_CARDNO is read
     * only from saved state, where it holds the text typed into the card field.
     */
    public final static String BUNDLE_STATE = "state";
    public final static String BUNDLE_ACTION = "action";
    public final static String BUNDLE_CARDNO = "card_no";
    public final static String BUNDLE_COINS = "coins";
    public final static String BUNDLE_PRODUCT_NAME = "productName";
    public final static String BUNDLE_KEY = "key";
    public final static String BUNDLE_SMS_PRODUCT_ID = "smsProductId";
    public final static String BUNDLE_GOOGLE_PUBLIC_KEY = "googlePublicKey";
    public final static String BUNDLE_GOOGLE_PRODUCT_ID = "googleProductId";
    public final static String BUNDLE_UID = "uid";
    public final static String BUNDLE_GAME_NAME = "game_name";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only a restored state supplies a card number, and it is applied after the views exist.
        String cardNo = null;
        // A saved bundle takes priority over the arguments, so a recreated fragment resumes the
        // step the user had reached rather than the one it was opened with.
        if (savedInstanceState != null) {
            mState = savedInstanceState.getInt(BUNDLE_STATE, STATE_CHOOSE);
            mCoins = savedInstanceState.getInt(BUNDLE_COINS, 0);
            mProductName = savedInstanceState.getString(BUNDLE_PRODUCT_NAME);
            cardNo = savedInstanceState.getString(BUNDLE_CARDNO);
            mPayKey = savedInstanceState.getString(BUNDLE_KEY);
            mGameName = savedInstanceState.getString(BUNDLE_GAME_NAME);
            mGooglePublicKey = savedInstanceState.getString(BUNDLE_GOOGLE_PUBLIC_KEY);
            mGoogleProductId = savedInstanceState.getString(BUNDLE_GOOGLE_PRODUCT_ID);
            mSMSProductId = savedInstanceState.getInt(BUNDLE_SMS_PRODUCT_ID);
        } else {
            // On first creation the arguments must be set, since getArguments() is used directly.
            mState = getArguments().getInt(BUNDLE_STATE, STATE_CHOOSE);
            mCoins = getArguments().getInt(BUNDLE_COINS, 0);
            mProductName = getArguments().getString(BUNDLE_PRODUCT_NAME);
            mPayKey = getArguments().getString(BUNDLE_KEY);
            mGameName = getArguments().getString(BUNDLE_GAME_NAME);
            mGooglePublicKey = getArguments().getString(BUNDLE_GOOGLE_PUBLIC_KEY);
            mGoogleProductId = getArguments().getString(BUNDLE_GOOGLE_PRODUCT_ID);
            mSMSProductId = getArguments().getInt(BUNDLE_SMS_PRODUCT_ID);
        }
        // initView must run before refreshState, because refreshState changes the visibility of
        // the views that initView looks up.
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        initView(view);
        refreshState();
        mTxtTitle.setText(SpannableUtils.genSpannableLow(getContext(),mGameName,mGameName, R.color.blue));
        mTxtCoins.setText(getString(R.string.coins, mCoins));
        // An empty or null restored value leaves the card field as inflated.
        if (!TextUtils.isEmpty(cardNo)) {
            mEditCard.setText(cardNo);
        }
        return view;
    }

    private void initView(View v) {
        mTxtTitle = v.findViewById(R.id.txt_title);
        mTxtCoins = v.findViewById(R.id.txt_coins);
        mTxtSMSHint = v.findViewById(R.id.txt_sms_hint);
        mImageBack = v.findViewById(R.id.image_back);
        mBtnChooseSMS = v.findViewById(R.id.btn_choose_sms);
        mBtnChooseUnipin = v.findViewById(R.id.btn_choose_balance);
        mBtnChooseGoogle = v.findViewById(R.id.btn_choose_google);
        mBtnSend = v.findViewById(R.id.btn_send);
        mLayoutChoose = v.findViewById(R.id.layout_choose);
        mLayoutSMS = v.findViewById(R.id.layout_send);
        mLayoutUnipin = v.findViewById(R.id.layout_unipin);
        mLoadView = v.findViewById(R.id.waitver_loading);
        mEditCard = v.findViewById(R.id.edit_card_no);

        // create drawable
        StateListDrawable yellowDra = new StateListDrawable();
        yellowDra.addState(new int[]{-android.R.attr.state_enabled}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7));
        yellowDra.addState(new int[]{android.R.attr.state_pressed}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.orange));
        yellowDra.addState(new int[]{}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow));
        StateListDrawable blueDra = new StateListDrawable();
        blueDra.addState(new int[]{-android.R.attr.state_enabled}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7));
        blueDra.addState(new int[]{android.R.attr.state_pressed}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary_dark));
        blueDra.addState(new int[]{}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.primary));
        StateListDrawable greyDra = new StateListDrawable();
        greyDra.addState(new int[]{-android.R.attr.state_enabled}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_d7));
        greyDra.addState(new int[]{android.R.attr.state_pressed}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.black));
        greyDra.addState(new int[]{}, DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.grey_89));

        // setBackground exists from API 16 (JELLY_BEAN); older devices use setBackgroundDrawable
        // with the same drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBtnSend.setBackground(yellowDra);
            mBtnChooseSMS.setBackground(yellowDra);
            mBtnChooseUnipin.setBackground(blueDra);
            mBtnChooseGoogle.setBackground(greyDra);
            mLoadView.setBackground(DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow));
        } else {
            mBtnSend.setBackgroundDrawable(yellowDra);
            mBtnChooseSMS.setBackgroundDrawable(yellowDra);
            mBtnChooseUnipin.setBackgroundDrawable(blueDra);
            mBtnChooseGoogle.setBackgroundDrawable(greyDra);
            mLoadView.setBackgroundDrawable(DrawableColorUtil.getInstance(getContext()).getHalfCircleDrawable(R.color.yellow));
        }

        // Every click goes to onClick, which dispatches by view id.
        mBtnChooseSMS.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnChooseUnipin.setOnClickListener(this);
        mBtnChooseGoogle.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
    }

    private void refreshState() {
        // Hiding all three first means each state only turns on its own layouts. The SMS layout is
        // shared by the SMS, card and Google states, with the hint and the card section toggled
        // per state.
        mLayoutChoose.setVisibility(View.GONE);
        mLayoutSMS.setVisibility(View.GONE);
        mLayoutUnipin.setVisibility(View.GONE);
        switch (mState) {
            case STATE_CHOOSE:
                mLayoutChoose.setVisibility(View.VISIBLE);
                // The chooser depends on the amount: PayUtils decides whether SMS and the card
                // method accept mCoins, while Google is always offered.
                mBtnChooseSMS.setVisibility(PayUtils.checkSMSCoins(mCoins)?View.VISIBLE:View.GONE);
                mBtnChooseUnipin.setVisibility(PayUtils.checkUnipinCoins(mCoins)?View.VISIBLE:View.GONE);
                mBtnChooseGoogle.setVisibility(View.VISIBLE);
                break;
            case STATE_SMS:
                mLayoutSMS.setVisibility(View.VISIBLE);
                mTxtSMSHint.setVisibility(View.VISIBLE);
                mLayoutUnipin.setVisibility(View.GONE);
                break;
            case STATE_UNIPIN:
                mLayoutSMS.setVisibility(View.VISIBLE);
                mLayoutUnipin.setVisibility(View.VISIBLE);
                mTxtSMSHint.setVisibility(View.GONE);
                break;
            case STATE_GOOGLE:
                mLayoutSMS.setVisibility(View.VISIBLE);
                mTxtSMSHint.setVisibility(View.VISIBLE);
                mLayoutUnipin.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while a transaction id is being fetched, so the shared request object
        // is never started twice at once.
        if (isLoading) return;
        int id = view.getId();
        // The SMS choice goes straight to a request instead of showing its form. refreshState is
        // not called here, so the chooser stays on screen behind the loading view or the
        // permission prompt.
        if (id == R.id.btn_choose_sms) {
            mState = STATE_SMS;
            payBySMS(true);
        } else if (id == R.id.btn_choose_balance) {
            mState = STATE_UNIPIN;
            refreshState();
        } else if (id == R.id.btn_choose_google) {
            // The Google state is entered only when GoogleUtil reports the service available;
            // otherwise mState is unchanged and only a toast is shown.
            if (GoogleUtil.getInstance().isServiceAvailable(getActivity())) {
                mState = STATE_GOOGLE;
                payByGoogle(true);
            } else {
                Tools.showToast(getActivity(), R.string.google_play_service_notavailable);
            }
        } else if (id == R.id.image_back) {
            // The keyboard is hidden before leaving so it does not stay open over the host
            // activity.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
            getActivity().onBackPressed();
        } else if (id == R.id.btn_send) {
            // The send button reuses the current state to retry or confirm the chosen method.
            if (mState == STATE_SMS) {
                payBySMS(true);
            } else if (mState == STATE_UNIPIN) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditCard.getWindowToken(), 0);
                String cardNo = mEditCard.getText().toString();
                // Card numbers shorter than 20 characters are rejected locally. For example, 19
                // digits shows the card_wrong toast and sends no request, while 20 or more goes on
                // to payByMogPlay.
                if (cardNo == null || cardNo.length() < 20) {
                    showToast(getString(R.string.card_wrong));
                } else {
                    payByMogPlay(true);
                }
            } else if (mState == STATE_GOOGLE) {
                payByGoogle(true);
            }
        }
    }

    /**
     * Shared by all three pay paths. On success it branches on mState as it stands when the answer
     * arrives, not when the request started.
     */
    private BaseRequest.Callback mCallback = new BaseRequest.Callback() {
        @Override
        public void onSuccess() {
            // Read from the request object, so this callback relies on mGetTransactionIdRequest
            // having been set by a pay method before run().
            final String transactionId = mGetTransactionIdRequest.getTransactionId();
            Log.i("payinfo", "transactionId : "+transactionId);
            Log.e("paydebug","transactionId : "+transactionId);
            Log.e("paydebug","mProductName : "+mProductName);
            if (mState == STATE_SMS) {
                PayUtils.payBySMS(getActivity(), mSMSProductId, transactionId, PayUtils.CURRENCY_IDR, mCoins, 0, mProductName, false, new PayUtils.CallBackCode() {
                    @Override
                    public void success() {
                        Log.i("payinfo", "pay SMS success");
                        Log.e("paydebug","pay SMS success ");
                        // Success is reported with code 200 on the SMS and card paths but 0 on the
                        // Google path. Failures pass through the code PayUtils supplies.
                        YogrtSdk.resultPay(mPayKey, transactionId, true, 200);
                        DCVirtualCurrency.paymentSuccess(transactionId, mGoogleProductId, mCoins, "USD", "paySMS");
                        // getActivity() returns null once the fragment is detached, so finishing
                        // is guarded.
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void failure(int code) {
                        Log.i("payinfo", "pay SMS failed");
                        Log.e("paydebug","pay SMS failed ");
                        YogrtSdk.resultPay(mPayKey, transactionId, false, code);
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            } else if (mState == STATE_UNIPIN) {
                // The card number is read from the field when the answer arrives, not when send
                // was tapped.
                PayUtils.payByMogPlay(getActivity(), mSMSProductId, "123456", transactionId, null, mEditCard.getText().toString(), new PayUtils.CallBackCode() {
                    @Override
                    public void success() {
                        Log.i("payinfo", "pay MogPlay success");
                        YogrtSdk.resultPay(mPayKey, transactionId, true, 200);
                        DCVirtualCurrency.paymentSuccess(transactionId, mGoogleProductId, mCoins, "USD", "MogPlay");
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void failure(int code) {
                        Log.i("payinfo", "pay MogPlay failure");
                        YogrtSdk.resultPay(mPayKey, transactionId, false, code);
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            } else if (mState == STATE_GOOGLE) {
                // PayUtils.payByGoogle does not receive the transaction id; here it is used only
                // in the reports.
                PayUtils.payByGoogle(getActivity(), mGoogleProductId, new PayUtils.CallBackCode() {
                    @Override
                    public void success() {
                        Log.i("payinfo", "pay GOOGLE success");
                        YogrtSdk.resultPay(mPayKey, transactionId, true, 0);
                        DCVirtualCurrency.paymentSuccess(transactionId, mGoogleProductId, mCoins, "USD", "payGoogle");
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void failure(int code) {
                        Log.i("payinfo", "pay GOOGLE failed");
                        YogrtSdk.resultPay(mPayKey, transactionId, false,code);
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }

        }

        @Override
        public void onFail(int code) {
            Log.i("payinfo", "GetTransactionId fail");
            hideLoading();
        }
    };

    /**
     * With first set to true, missing permissions trigger a prompt and stop here.
     * onPermissionsResult later calls again with first set to false, skipping the check. Each call
     * builds a fresh Request with the session token, price mCoins and type SMS.
     */
    private void payBySMS(boolean first) {
        if (first && !PayUtils.checkPermissions(getContext())) {
            requestPermissions();
        } else {
            showLoading();
            if (mGetTransactionIdRequest == null) {
                mGetTransactionIdRequest = new GetTransactionIdRequest();
                mGetTransactionIdRequest.register(mCallback);
            }
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            // YogrtSdk.getToken() must return a non-null object here, as it is used directly.
            request.token = YogrtSdk.getToken().getToken();
            request.price = mCoins;
            request.type = "SMS";
            mGetTransactionIdRequest.setRequest(request);
            mGetTransactionIdRequest.run();
        }
    }

    /**
     * Same flow as payBySMS; only the request type GOOGLE differs.
     */
    private void payByGoogle(boolean first) {
        if (first && !PayUtils.checkPermissions(getContext())) {
            requestPermissions();
        } else {
            showLoading();
            if (mGetTransactionIdRequest == null) {
                mGetTransactionIdRequest = new GetTransactionIdRequest();
                mGetTransactionIdRequest.register(mCallback);
            }
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            request.token = YogrtSdk.getToken().getToken();
            request.price = mCoins;
            request.type = "GOOGLE";
            mGetTransactionIdRequest.setRequest(request);
            mGetTransactionIdRequest.run();
        }
    }

    /**
     * Same flow as payBySMS; only the request type CASHCARD differs. The card number itself is
     * read later, in mCallback.
     */
    private void payByMogPlay(boolean first) {
        if (first && !PayUtils.checkPermissions(getContext())) {
            requestPermissions();
        } else {
            showLoading();
            if (mGetTransactionIdRequest == null) {
                mGetTransactionIdRequest = new GetTransactionIdRequest();
                mGetTransactionIdRequest.register(mCallback);
            }
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            request.token = YogrtSdk.getToken().getToken();
            request.price = mCoins;
            request.type = "CASHCARD";
            mGetTransactionIdRequest.setRequest(request);
            mGetTransactionIdRequest.run();
        }
    }

    // Returns true when the host activity should handle the back press itself; while a transaction id loads,
    // back is ignored as taps are, so that its answer goes on with the chosen way to pay.
    public boolean onBackPressed() {
        if (isLoading) return false;
        boolean finish = false;
        // From a payment step, back returns to the chooser and reports false. Only from the
        // chooser does it report true.
        if (mState != STATE_CHOOSE) {
            mState = STATE_CHOOSE;
            refreshState();
        } else {
            finish = true;
        }
        return finish;
    }

    /**
     * Must be paired with hideLoading, or onClick and onBackPressed keep ignoring input.
     */
    private void showLoading() {
        isLoading = true;
        mLoadView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        isLoading = false;
        mLoadView.setVisibility(View.GONE);
    }

    /**
     * Matched in onPermissionsResult so that results for other request codes are ignored.
     */
    private final int REQUEST_PERMISSIONS = 0x01;

    private void requestPermissions() {
        Activity activity = getActivity();
        String[] permissions = PayUtils.getNotAllowedPermissions(activity);
        // ActivityCompat delivers the result to the activity, not the fragment. That is why
        // onPermissionsResult is a plain method the activity has to call.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Payment resumes with first set to false only if every needed permission is now granted;
     * otherwise nothing further runs and the screen stays as it was.
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            if (PayUtils.checkPermissions(getContext())) {
                if (mState == STATE_SMS) {
                    payBySMS(false);
                } else if (mState == STATE_UNIPIN) {
                    payByMogPlay(false);
                } else if (mState == STATE_GOOGLE) {
                    payByGoogle(false);
                }
            }
        }
    }

    /**
     * Centred on screen rather than at the default toast position.
     */
    private void showToast(String content) {
        Toast toast = Toast.makeText(getContext(), content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_STATE, mState);
        outState.putInt(BUNDLE_COINS, mCoins);
        outState.putString(BUNDLE_PRODUCT_NAME, mProductName);
        outState.putString(BUNDLE_KEY, mPayKey);
        outState.putString(BUNDLE_CARDNO, mEditCard.getText().toString());
        outState.putString(BUNDLE_GAME_NAME, mGameName);
        outState.putString(BUNDLE_GOOGLE_PUBLIC_KEY, mGooglePublicKey);
        outState.putString(BUNDLE_GOOGLE_PRODUCT_ID, mGoogleProductId);
        outState.putInt(BUNDLE_SMS_PRODUCT_ID, mSMSProductId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Detaches mCallback from the request object, which exists only if a pay method ran.
        if (mGetTransactionIdRequest != null) mGetTransactionIdRequest.unregister(mCallback);
        super.onDestroy();
    }
}
