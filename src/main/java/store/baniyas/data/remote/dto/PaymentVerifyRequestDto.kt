package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for payment verification request payload.
 */
data class PaymentVerifyRequestDto(
    @SerializedName("razorpayOrderId") val razorpayOrderId: String,
    @SerializedName("razorpayPaymentId") val razorpayPaymentId: String,
    @SerializedName("razorpaySignature") val razorpaySignature: String
)
