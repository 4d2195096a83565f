package store.baniyas.features.subscription.model

/**
 * [PaymentHistory] represents a single past payment record.
 */
data class PaymentHistory(
    val id: String,
    val planType: String,
    val amount: Double,
    val currency: String,
    val status: String,
    val razorpayOrderId: String,
    val razorpayPaymentId: String?,
    val createdAt: String
)
