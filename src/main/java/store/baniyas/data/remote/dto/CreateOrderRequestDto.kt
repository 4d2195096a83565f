package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for a payment order request for a subscription plan.
 */
data class CreateOrderRequestDto(
    @SerializedName("planType") val planType: String
)
