/*
 * Stand-in for the Razorpay checkout, a billing service that cannot be had here. It takes no
 * payment: open() always reports to the activity that the payment was not made. Only a test, by
 * calling the activity's onPaymentSuccess itself, can report a successful payment.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    /** The code the stand-in reports: the payment failed (0 would mean the user cancelled). */
    static final int PAYMENT_NOT_MADE = 2;

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /** Reports, after the current frame, that no payment was made for the order in the options. */
    public void open(Activity activity, JSONObject options) {
        String orderId = options.optString("order_id", null);
        PaymentData data = new PaymentData(orderId, null);
        String response = "Payment for " + orderId + " not made: no payment service is available (key " + keyId + ")";
        new Handler(Looper.getMainLooper()).post(() ->
                ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_NOT_MADE, response, data));
    }
}
