// Stand-in for Razorpay's PaymentResultListener: the activity that opened Checkout hears the
// outcome here.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
