package store.baniyas.domain.model

/**
 * Represents an authenticated user in the domain layer.
 * Kept free of Android dependencies — pure Kotlin data class.
 */
data class User(
    val id: String,
    val name: String,
    val email: String,
    val phone: String
)
