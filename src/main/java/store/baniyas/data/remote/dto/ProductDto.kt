package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Product DTO for network layer.
 */
data class ProductDto(
    @SerializedName("_id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("retailPrice") val retailPrice: Double,
    @SerializedName("wholesalePrice") val wholesalePrice: Double,
    @SerializedName("ownPrice") val ownPrice: Double,
    @SerializedName("unit") val unit: String,
    @SerializedName("categoryId") val categoryId: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String
)
