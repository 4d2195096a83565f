package store.baniyas.features.subscription.state

/**
 * Inputs from the screen and from checkout. VerifyPayment carries the three values a successful
 * checkout returns. PaymentFailed and PaymentCancelled report the outcomes that have none.
 */
sealed class SubscriptionEvent {
    /** Fetch subscription details. */
    data class FetchSubscription(val forceRefresh: Boolean) : SubscriptionEvent()

    /** Start a payment for the given plan. */
    data class InitiatePayment(val planType: String) : SubscriptionEvent()

    /** Verify a completed payment. */
    data class VerifyPayment(
        val orderId: String,
        val paymentId: String,
        val signature: String,
    ) : SubscriptionEvent()

    /** Payment failed with the given message. */
    data class PaymentFailed(val errorMessage: String) : SubscriptionEvent()

    /** Payment was cancelled. */
    object PaymentCancelled : SubscriptionEvent()

    /** Dismiss the payment error message. */
    object DismissPaymentError : SubscriptionEvent()

    /** Fetch payment history. */
    data class FetchPaymentHistory(val forceRefresh: Boolean) : SubscriptionEvent()
}
