package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Category DTO for network layer.
 */
data class CategoryDto(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String
)
