/* Stand-in for Razorpay's payment result data: see Checkout.java. */
package com.razorpay;

/**
 * Holds no payment id, unlike Razorpay's class.
 */
public class PaymentData {
    private final String orderId;
    private final String signature;

    public PaymentData(String orderId, String signature) {
        this.orderId = orderId;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }
}
