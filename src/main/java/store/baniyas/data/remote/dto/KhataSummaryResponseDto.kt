package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for the khata totals to receive (lena) and to pay (dena).
 */
data class KhataSummaryResponseDto(
    @SerializedName("totalLenaHai") val totalLenaHai: Double,
    @SerializedName("totalDenaHai") val totalDenaHai: Double
)
