package store.baniyas.data.remote.dto

/**
 * DTO for registration request payload.
 */
data class RegisterRequestDto(
    val name: String,
    val email: String,
    val phone: String,
    val password: String
)
