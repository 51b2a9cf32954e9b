/*
 * Posts the token, price and payment type to /transaction and, on a 200 answer, keeps the reply's
 * transactionId for the caller to read in onSuccess. setRequest must come before run, because
 * getBody reads mRequest.
 */
package com.quadara.yogrt.android.request;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the Yogrt server for a new transaction id for a payment. */
public class GetTransactionIdRequest extends BaseRequest {

    public static class Request {
        public String token;
        public int price;
        /** "SMS", "CASHCARD" or "GOOGLE" */
        public String type;
    }

    private Request mRequest;
    private String mTransactionId;

    public void setRequest(Request request) {
        mRequest = request;
    }

    /**
     * Null until a 200 answer has been read; after a failed run it keeps any earlier value.
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    protected String getPath() {
        return "/transaction";
    }

    @Override
    protected JSONObject getBody() throws JSONException {
        return new JSONObject()
                .put("token", mRequest.token)
                .put("price", mRequest.price)
                .put("type", mRequest.type);
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // A reply without transactionId throws JSONException, which BaseRequest turns into
        // onFail(-1).
        mTransactionId = response.getString("transactionId");
    }
}
