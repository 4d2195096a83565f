package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * User DTO for network layer.
 */
data class UserDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("phone") val phone: String
)
