package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for khata transaction request payloads.
 */
data class KhataTransactionRequestDto(
    @SerializedName("partyId") val partyId: String,
    @SerializedName("type") val type: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("note") val note: String?,
    @SerializedName("transactionDate") val transactionDate: String,
    @SerializedName("id") val id: String
)
