package store.baniyas.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for login request payload.
 */
data class LoginRequestDto(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
