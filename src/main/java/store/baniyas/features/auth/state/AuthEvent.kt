/*
 * Models each auth screen input as a sealed hierarchy, so a when over AuthEvent can be exhaustive;
 * change events carry the field's new text, while objects mark submits or error dismissal.
 */
package store.baniyas.features.auth.state

/**
 * Every user interaction that can trigger a state change.
 */
sealed class AuthEvent {

    // ── Login ─────────────────────────────────────────────────────
    data class LoginEmailChanged(val value: String) : AuthEvent()
    data class LoginPasswordChanged(val value: String) : AuthEvent()
    /**
     * An object, so every submit is one shared instance with no payload.
     */
    object LoginSubmitted : AuthEvent()

    // ── Register ──────────────────────────────────────────────────
    data class RegisterNameChanged(val value: String) : AuthEvent()
    data class RegisterEmailChanged(val value: String) : AuthEvent()
    data class RegisterPhoneChanged(val value: String) : AuthEvent()
    data class RegisterPasswordChanged(val value: String) : AuthEvent()
    data class RegisterConfirmPasswordChanged(val value: String) : AuthEvent()
    object RegisterSubmitted : AuthEvent()

    // ── Shared ────────────────────────────────────────────────────
    object ErrorDismissed : AuthEvent()
}
