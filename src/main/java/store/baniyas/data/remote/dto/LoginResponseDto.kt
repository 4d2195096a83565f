package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for login response from the API.
 */
data class LoginResponseDto(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("user") val user: UserDto
)
