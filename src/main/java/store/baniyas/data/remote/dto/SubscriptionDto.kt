package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for the user's current subscription.
 */
data class SubscriptionDto(
    @SerializedName("type") val type: String,
    @SerializedName("status") val status: String,
    @SerializedName("planType") val planType: String?,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("startDate") val startDate: String?,
    @SerializedName("endDate") val endDate: String?
)
