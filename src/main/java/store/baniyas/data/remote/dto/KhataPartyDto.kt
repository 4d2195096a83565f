package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Khata party DTO for network layer.
 */
data class KhataPartyDto(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String?,
    @SerializedName("type") val type: String,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String,
    @SerializedName("balance") val balance: Double
)
