/*
 * Sends one JSON POST to the Yogrt server and reports the HTTP outcome to registered callbacks.
 * Subclasses supply the path, the body and the parsing of a 200 answer. run does the network work
 * on a new thread, then posts to the main looper. There, every callback registered at that moment
 * gets onSuccess for 200 or onFail with the code. onResponse runs on the worker thread before that
 * post, so a subclass's parsed fields are already set when onSuccess runs.
 */
package com.quadara.yogrt.android.request;

import android.os.Handler;
import android.os.Looper;

import com.quadara.yogrt.android.YogrtSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** A JSON request to the Yogrt server, posted off the main thread; its callbacks answer on the main thread. */
public abstract class BaseRequest {

    public interface Callback {
        void onSuccess();

        void onFail(int code);
    }

    /** onFail's code where the server can't be reached or its answer can't be read */
    public static final int CODE_NO_ANSWER = -1;

    /**
     * Read only inside the task that run posts to the main looper.
     */
    private final List<Callback> mCallbacks = new ArrayList<>();
    /**
     * Bound to the main looper, so callbacks arrive on the main thread whichever thread created
     * the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void register(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregister(Callback callback) {
        mCallbacks.remove(callback);
    }

    protected abstract String getPath();

    protected abstract JSONObject getBody() throws JSONException;

    /** Reads the server's answer to a successful request. */
    protected abstract void onResponse(JSONObject response) throws JSONException;

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = post();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterates over a copy so a callback can unregister itself, or another
                        // callback, without a ConcurrentModificationException.
                        for (Callback callback : new ArrayList<>(mCallbacks)) {
                            // Any code other than 200, including 404 or CODE_NO_ANSWER, goes to
                            // onFail.
                            if (code == HttpURLConnection.HTTP_OK) {
                                callback.onSuccess();
                            } else {
                                callback.onFail(code);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private int post() {
        try {
            // Joins the server address from YogrtSdk.init with the subclass path, e.g. the base
            // address plus "/transaction".
            HttpURLConnection connection = (HttpURLConnection) new URL(YogrtSdk.getServerUrl() + getPath()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(getBody().toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The \A delimiter only matches at the start of the input, so next() reads the
                // whole body as one token.
                onResponse(new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
            }
            // Skipped when writing or parsing throws; in that case the catch only returns the
            // code.
            connection.disconnect();
            return code;
        } catch (IOException | JSONException e) {
            return CODE_NO_ANSWER;
        }
    }
}
