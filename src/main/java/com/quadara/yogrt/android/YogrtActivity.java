/*
 * Hosts the SDK screens and the Google in-app billing flow. The launch intent's action picks which
 * fragment, if any, is shown, and its extras carry game, price and product data. With a Google
 * public key and Play services available, an IabHelper is set up and its inventory queried. The
 * result either reports prices for the configured SKU list back through YogrtSdk, or records one
 * requested product's price, consumes any owned copy and may start payGoogle. Activity results go
 * to the helper first, and onDestroy disposes and clears it.
 */
package com.quadara.yogrt.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.quadara.yogrt.android.fragment.FragmentSwitcher;
import com.quadara.yogrt.android.fragment.HomeFragment;
import com.quadara.yogrt.android.fragment.MoreFragment;
import com.quadara.yogrt.android.fragment.RechargeFragment;
import com.quadara.yogrt.android.fragment.UserInfoFragment;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.GetTransactionIdRequest;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.GoogleUtil;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.android.utils.inapp.IabResult;
import com.quadara.yogrt.android.utils.inapp.Inventory;
import com.quadara.yogrt.android.utils.inapp.Purchase;
import com.dataeye.DCVirtualCurrency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the home-screen listener so HomeFragment can hide and restore the close button.
 */
public class YogrtActivity extends FragmentActivity implements HomeFragment.OnHomeFragmentListener {
    public static final int RC_REQUEST = 1000;
    public static final String PAYLOAD = "yogrtpayload";
    ProgressBar mProgressBar;
    ImageButton mCloseBtn;
    /**
     * Null until billing setup starts in onCreate and again after onDestroy; the setup callback
     * checks for null before using it.
     */
    public IabHelper mHelper;
    private String mGooglePublicKey;
    /**
     * SKU ids parsed from YogrtSdk.getProductList(), or null when that list is empty.
     */
    public ArrayList<String> skuList;
    /**
     * Starts as the IDR constant and is overwritten with the store's currency code once inventory
     * details arrive.
     */
    private String currency = PayUtils.CURRENCY_IDR;
    private String mGoogleProductId;
    /**
     * Price of mGoogleProductId in whole currency units; stays 0 if the store returns no details
     * for that product.
     */
    private double mMoneyAmount;
    /**
     * Filled with one price per SKU in price-list mode and handed to
     * YogrtSdk.responseSkuCheckCallback.
     */
    private HashMap<String, Double> mSkuPrices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps read SDK state such as the token and product list, so the screen refuses to
        // open before initialization.
        if (!YogrtSdk.isInit()) {
            throw new UnsupportedOperationException("Yogrt sdk has not init yet !");
        }
        // The layout must be in place before checkIntent runs, because it looks up
        // pager_container.
        setContentView(R.layout.activity_yogrt);
        // Skipped on recreation because the fragment manager restores the previous fragment by
        // itself.
        if (savedInstanceState == null) {
            checkIntent(getIntent().getAction());
        }
        mProgressBar = findViewById(R.id.loading);
        mCloseBtn = findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YogrtActivity.this.finish();
            }
        });
        stopLoading();
        View pager = findViewById(R.id.pager_container);
        // Width is 7/8 of the screen width and height equals the screen width; on a
        // 1080-pixel-wide display that gives 945 by 1080.
        pager.getLayoutParams().width = Tools.getDisplaySize(this).x * 7 / 8;
        pager.getLayoutParams().height = Tools.getDisplaySize(this).x;
        mGooglePublicKey = getIntent().getStringExtra("googlePublicKey");
        mGoogleProductId = getIntent().getStringExtra("googleProductId");
        Log.e("KOS", "mGooglePublicKey=" + mGooglePublicKey);
        Log.e("KOS", "mGoogleProductId=" + mGoogleProductId);

        // The list is split on commas without trimming, so any spaces around ids become part of
        // each SKU.
        if (!TextUtils.isEmpty(YogrtSdk.getProductList())) {
            String[] skus = YogrtSdk.getProductList().split(",");
            skuList = new ArrayList<>();
            for (String sku : skus) {
                Log.i("tubing", sku);
                skuList.add(sku);
            }
        } else {
            skuList = null;
        }

        // Billing is set up only with a public key and available Play services; otherwise mHelper
        // stays null and no SKU callback is sent.
        if (!TextUtils.isEmpty(mGooglePublicKey) && GoogleUtil.getInstance().isServiceAvailable(this)) {
            mHelper = new IabHelper(this, mGooglePublicKey);
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.e("KOS", result.toString());
                    if (result.isSuccess()) {
                        // onDestroy may have cleared the helper before setup finished, so the
                        // caller still gets a failure callback here.
                        if (mHelper == null) {
                            YogrtSdk.responseSkuCheckCallback("query failed", null);
                            return;
                        }
                        try {
                            // Queries inventory with SKU details for the skuList items; the
                            // outcome drives one of the three branches below.
                            mHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    Log.e("KOS", "Query inventory finished.");
                                    if (result.isFailure()) {
                                        Tools.showToast(YogrtActivity.this.getApplicationContext(), "Failed to query inventory: " + result);
                                        YogrtSdk.responseSkuCheckCallback("query failed", null);
                                    } else if (skuList != null && mGoogleProductId == null) {
                                        mSkuPrices = new HashMap<>();
                                        // The first SKU's currency code stands for the whole list;
                                        // a non-empty product list always gives at least one entry
                                        // here.
                                        currency = inventory.getSkuDetails(skuList.get(0)).getPriceCurrencyCode();
                                        // strip digits and dots from the formatted price to keep only the currency symbol
                                        String symbol = inventory.getSkuDetails(skuList.get(0)).getPrice();
                                        // Only dots and digits are removed, so "$1.99" becomes
                                        // "$199" and then "$"; spaces or commas in a formatted
                                        // price remain.
                                        symbol = symbol.replaceAll("\\.", "");
                                        symbol = symbol.replaceAll("\\d+", "");
                                        for (String skuid : skuList) {
                                            // Integer division by 10000 keeps two decimals before
                                            // dividing by 100.0: 12345678 micros gives 1234, then
                                            // 12.34.
                                            double price = inventory.getSkuDetails(skuid).getPriceAmountMicros() / 10000 / 100.0;
                                            mSkuPrices.put(skuid, price);
                                        }
                                        YogrtSdk.responseSkuCheckCallback(symbol, mSkuPrices);
                                        // With a token already present the screen has no further
                                        // work and closes; otherwise it stays open.
                                        if (YogrtSdk.getToken() != null)
                                            YogrtActivity.this.finish();
                                    } else if (mGoogleProductId != null) {
                                        Log.e("KOS", "pid: " + mGoogleProductId);
                                        if (inventory.getSkuDetails(mGoogleProductId)!=null){
                                            currency = inventory.getSkuDetails(mGoogleProductId).getPriceCurrencyCode();
                                            // Here the full micro value is converted, so 12345678
                                            // micros gives 12.345678.
                                            mMoneyAmount = inventory.getSkuDetails(mGoogleProductId).getPriceAmountMicros() / 1000000.0;
                                        }else  {
                                            Log.i("KOS","get sku null");
                                        }

                                        // A managed product the user still owns can't be bought
                                        // again, so any owned copy is consumed; the consume runs
                                        // in the background and only its failure is shown.
                                        Purchase ownedPurchase = inventory.getPurchase(mGoogleProductId);
                                        if (ownedPurchase != null) {
                                            Log.e("KOS", ("We have " + mGoogleProductId + " Consuming it."));
                                            try {
                                                mHelper.consumeAsync(inventory.getPurchase(mGoogleProductId), new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                        Log.e("KOS", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                        if (result.isSuccess()) {
                                                            Log.e("KOS", "Consumption successful. Provisioning.");
                                                        } else {
                                                            Tools.showToast(YogrtActivity.this.getApplicationContext(), "Error while consuming: " + result);
                                                        }
                                                    }
                                                });
                                            } catch (IabHelper.IabAsyncInProgressException e) {
                                                Tools.showToast(YogrtActivity.this.getApplicationContext(), "Error consuming " + mGoogleProductId + ". Another async operation in progress.");
                                            }
                                        }
                                        // Payment starts only for the payGoogle action while the
                                        // SDK is active.
                                        if (getIntent().getAction().contentEquals("payGoogle") && YogrtSdk.isActive())
                                            payGoogle();
                                    }
                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // Thrown when another helper operation is running; only a toast
                            // results and no SKU callback is sent.
                            Tools.showToast(YogrtActivity.this.getApplicationContext(), e.getMessage());
                        }
                    } else {
                        // A setup failure is reported as a failed query and the screen closes.
                        YogrtSdk.responseSkuCheckCallback("query failed", null);
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Two-step payment: a transaction id is requested from the server, and only on success is the
     * Google purchase launched; each outcome is reported through YogrtSdk.resultPay under the
     * intent's key extra.
     */
    private void payGoogle() {
        if (GoogleUtil.getInstance().isServiceAvailable(this)) {
            GetTransactionIdRequest getTransactionIdRequest = new GetTransactionIdRequest();
            getTransactionIdRequest.register(new BaseRequest.Callback() {
                @Override
                public void onSuccess() {
                    PayUtils.payByGoogle(YogrtActivity.this, mGoogleProductId, new PayUtils.CallBackCode() {
                        @Override
                        public void success() {
                            Log.i("dai", "pay GOOGLE success");
                            YogrtSdk.resultPay(getIntent().getStringExtra("key"), null, true, 0);
                            Log.i("KOS", "price: " + mMoneyAmount + ", currency:" + currency);
                            // Uses the price and currency captured during the inventory query,
                            // which are 0 and the default currency if no SKU details were found.
                            DCVirtualCurrency.paymentSuccess(null, mGoogleProductId, mMoneyAmount, currency, "payGoogle");
                            YogrtActivity.this.finish();
                        }

                        public void failure(int code) {
                            Log.i("dai", "pay GOOGLE failed");
                            YogrtSdk.resultPay(getIntent().getStringExtra("key"), null, false, code);
                            YogrtActivity.this.finish();
                        }
                    });

                }

                @Override
                public void onFail(int code) {
                    YogrtSdk.resultPay(YogrtActivity.this.getIntent().getStringExtra("key"), null, false, code);
                }
            });
            GetTransactionIdRequest.Request request = new GetTransactionIdRequest.Request();
            // Expects YogrtSdk.getToken() to be non-null here; the coins extra is sent as the
            // price, 0 if absent.
            request.token = YogrtSdk.getToken().getToken();
            request.price = getIntent().getIntExtra("coins", 0);
            request.type = "GOOGLE";
            getTransactionIdRequest.setRequest(request);
            getTransactionIdRequest.run();
        } else
            Tools.showToast(this, R.string.google_play_service_notavailable);
    }

    @Override
    public void onBackPressed() {
        // When the topmost fragment is a RechargeFragment, it decides whether back navigation
        // proceeds; any other fragment lets it proceed.
        boolean goBack = true;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            if (fragments.get(fragments.size() - 1) instanceof RechargeFragment) {
                RechargeFragment rf = (RechargeFragment) fragments.get(fragments.size() - 1);
                goBack = rf.onBackPressed();
            }
        }
        if (goBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Permission results are forwarded only to RechargeFragment, and only when it exists.
        RechargeFragment fragment = FragmentSwitcher.getFragment(this, RechargeFragment.class);
        if (fragment != null) {
            fragment.onPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing helper gets the first look at results. Those it doesn't claim, or all
        // results when billing was never set up, go to HomeFragment.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            HomeFragment fragment = FragmentSwitcher.getFragment(this, HomeFragment.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.e("KOS", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Maps the launch action to a screen. "more" always shows MoreFragment. With an active SDK,
     * "pay" shows RechargeFragment, "recharge" adds nothing, and "payGoogle" or
     * "CheckGoogleSkuList" with a token hides the pager. Any other action shows UserInfoFragment.
     * Without an active SDK, HomeFragment is shown.
     */
    private void checkIntent(String action) {
        if ("more".equals(action)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MoreFragment()).commit();
        } else {
            Bundle bundle = null;
            if (YogrtSdk.isActive()) {
                bundle = new Bundle();
                // An active SDK is expected to have a token, since its uid is read directly.
                bundle.putString("uid", YogrtSdk.getToken().getUid());
                bundle.putString("game_name", getIntent().getStringExtra("gameName"));
                bundle.putInt("coins", getIntent().getIntExtra("coins", 0));
                bundle.putString("key", getIntent().getStringExtra("key"));
                bundle.putString("googlePublicKey", getIntent().getStringExtra("googlePublicKey"));
                bundle.putString("googleProductId", getIntent().getStringExtra("googleProductId"));
                bundle.putInt("smsProductId", getIntent().getIntExtra("smsProductId", 0));
                bundle.putString("productName", getIntent().getStringExtra("productName"));
                if ("pay".equals(action)) {
                    FragmentSwitcher.replaceFragment(this, RechargeFragment.class, bundle);
                } else if (!"recharge".equals(action)) {
                    // "CheckGoogleSkuList" without a token falls through to UserInfoFragment.
                    if ("CheckGoogleSkuList".equals(action) && YogrtSdk.getToken() != null) {
                        findViewById(R.id.pager_container).setVisibility(View.GONE);
                    } else if ("payGoogle".equals(action)) {
                        findViewById(R.id.pager_container).setVisibility(View.GONE);
                    } else {
                        FragmentSwitcher.replaceFragment(this, UserInfoFragment.class, bundle);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(action)) {
                    // HomeFragment receives the action itself; only "pay" also carries the
                    // purchase extras.
                    bundle = new Bundle();
                    bundle.putString("action", action);
                    if ("pay".equals(action)) {
                        bundle.putString("game_name", getIntent().getStringExtra("gameName"));
                        bundle.putInt("coins", getIntent().getIntExtra("coins", 0));
                        bundle.putString("key", getIntent().getStringExtra("key"));
                        bundle.putString("googlePublicKey", getIntent().getStringExtra("googlePublicKey"));
                        bundle.putString("googleProductId", getIntent().getStringExtra("googleProductId"));
                        bundle.putInt("smsProductId", getIntent().getIntExtra("smsProductId", 0));
                        bundle.putString("productName", getIntent().getStringExtra("productName"));
                    }
                }
                // bundle is null when the action is empty.
                FragmentSwitcher.replaceFragment(this, HomeFragment.class, bundle);
            }
        }
    }

    /**
     * Shows the shared progress bar; onCreate hides it once the layout is set.
     */
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The close button is hidden while the home screen shows and restored when it stops.
     */
    @Override
    public void onStartHomeScreen() {
        mCloseBtn.setVisibility(View.GONE);
    }

    @Override
    public void onStopHomeScreen() {
        mCloseBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing and then clearing the field lets a pending setup callback find mHelper null
        // rather than a disposed helper.
        if (mHelper != null)
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        mHelper = null;
    }
}
