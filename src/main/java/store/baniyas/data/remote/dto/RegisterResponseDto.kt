package store.baniyas.data.remote.dto

/**
 * DTO for registration response from the API.
 */
data class RegisterResponseDto(
    val success: Boolean,
    val message: String
)
