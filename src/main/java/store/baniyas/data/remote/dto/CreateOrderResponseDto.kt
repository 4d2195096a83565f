package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for a created payment order. The amount is in the currency's smallest unit.
 */
data class CreateOrderResponseDto(
    @SerializedName("orderId") val orderId: String,
    @SerializedName("key") val key: String,
    @SerializedName("amount") val amount: Long,
    @SerializedName("currency") val currency: String
)
