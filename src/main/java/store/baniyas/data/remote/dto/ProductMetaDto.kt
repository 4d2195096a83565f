package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Pagination metadata for product list responses.
 */
data class ProductMetaDto(
    @SerializedName("total") val total: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("totalPages") val totalPages: Int
)
