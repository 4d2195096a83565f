package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for a list of products with pagination metadata.
 */
data class ProductsResponseDto(
    @SerializedName("data") val data: List<ProductDto>,
    @SerializedName("meta") val meta: ProductMetaDto
)
