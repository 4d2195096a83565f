package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for product request payloads.
 */
data class ProductRequestDto(
    @SerializedName("name") val name: String,
    @SerializedName("retailPrice") val retailPrice: Double,
    @SerializedName("wholesalePrice") val wholesalePrice: Double,
    @SerializedName("ownPrice") val ownPrice: Double,
    @SerializedName("unit") val unit: String,
    @SerializedName("categoryId") val categoryId: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("_id") val id: String? = null
)
