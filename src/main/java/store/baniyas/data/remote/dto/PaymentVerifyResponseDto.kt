package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for payment verification response from the API.
 */
data class PaymentVerifyResponseDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String
)
