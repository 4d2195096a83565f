package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Khata transaction DTO for network layer.
 */
data class KhataTransactionDto(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("partyId") val partyId: String,
    @SerializedName("type") val type: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("note") val note: String?,
    @SerializedName("transactionDate") val transactionDate: String,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String
)
