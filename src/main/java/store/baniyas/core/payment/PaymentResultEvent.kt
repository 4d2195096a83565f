package store.baniyas.core.payment

import com.razorpay.PaymentData

/**
 * The outcome of a Razorpay checkout, as reported to the activity's result listener.
 */
sealed class PaymentResultEvent {
    data class Success(
        val razorpayPaymentId: String,
        val paymentData: PaymentData
    ) : PaymentResultEvent()

    data class Error(
        val code: Int,
        val response: String,
        val paymentData: PaymentData?
    ) : PaymentResultEvent()
}
