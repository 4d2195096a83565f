package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for category request payloads. The id is sent only when the client creates the category.
 */
data class CategoryRequestDto(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("id") val id: String? = null
)
