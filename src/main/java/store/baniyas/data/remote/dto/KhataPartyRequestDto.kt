package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for khata party request payloads.
 */
data class KhataPartyRequestDto(
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String?,
    @SerializedName("type") val type: String,
    @SerializedName("id") val id: String
)
