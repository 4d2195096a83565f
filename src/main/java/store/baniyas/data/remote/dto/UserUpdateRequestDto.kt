package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for profile update request payload.
 */
data class UserUpdateRequestDto(
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String
)
