package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for the home dashboard data.
 */
data class DashboardResponseDto(
    @SerializedName("data") val data: DashboardDataDto
)

/**
 * Dashboard counts, subscription state and khata totals of the user.
 */
data class DashboardDataDto(
    @SerializedName("totalProducts") val totalProducts: Int,
    @SerializedName("totalCategories") val totalCategories: Int,
    @SerializedName("subscriptionStatus") val subscriptionStatus: String,
    @SerializedName("subscriptionPlan") val subscriptionPlan: String?,
    @SerializedName("trialDaysRemaining") val trialDaysRemaining: Int,
    @SerializedName("userName") val userName: String,
    @SerializedName("totalLenaHai") val totalLenaHai: Double,
    @SerializedName("totalDenaHai") val totalDenaHai: Double
)
