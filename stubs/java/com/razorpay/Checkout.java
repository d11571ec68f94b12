// Stand-in for Razorpay's Checkout. The Razorpay gateway cannot be reached here, so every
// checkout answers unpaid: the opening activity hears onPaymentError with a cancel code and
// Razorpay's error JSON. Only test code may make a payment succeed, through testPaymentId.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;

    /** Set by test code only: the next checkout is paid with this payment id (then it is cleared). */
    public static String testPaymentId;

    /** Nothing to preload without the gateway. */
    public static void preload(Context context) {
    }

    /** The key would sign the gateway requests; none are made here. */
    public void setKeyID(String keyId) {
    }

    /** The logo would show on the gateway's form; none is shown here. */
    public void setImage(int drawableId) {
    }

    /** The activity must be the PaymentResultListener; it hears on the main thread, as from the closing form. */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        String paymentId = testPaymentId;
        testPaymentId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) {
                listener.onPaymentSuccess(paymentId);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, cancelResponse(options));
            }
        });
    }

    private static String cancelResponse(JSONObject options) {
        try {
            JSONObject metadata = new JSONObject().put("order_id", options.optString("order_id")).put("payment_id", "");
            return new JSONObject().put("error", new JSONObject()
                    .put("code", "BAD_REQUEST_ERROR")
                    .put("description", "Payment processing cancelled by user")
                    .put("reason", "payment_cancelled")
                    .put("metadata", metadata)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
