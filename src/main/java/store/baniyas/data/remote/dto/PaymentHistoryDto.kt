package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for one entry of the payment history.
 */
data class PaymentHistoryDto(
    @SerializedName("id") val id: String,
    @SerializedName("planType") val planType: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("status") val status: String,
    @SerializedName("razorpayOrderId") val razorpayOrderId: String,
    @SerializedName("razorpayPaymentId") val razorpayPaymentId: String?,
    @SerializedName("createdAt") val createdAt: String
)
