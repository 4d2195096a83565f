package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for shortage item request payloads.
 */
data class ShortageItemRequestDto(
    @SerializedName("name") val name: String,
    @SerializedName("quantity") val quantity: String?,
    @SerializedName("isCompleted") val isCompleted: Boolean,
    @SerializedName("notes") val notes: String?
)
