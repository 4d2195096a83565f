package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Shortage item DTO for network layer.
 */
data class ShortageItemDto(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("quantity") val quantity: String?,
    @SerializedName("isCompleted") val isCompleted: Boolean,
    @SerializedName("notes") val notes: String?,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String
)
