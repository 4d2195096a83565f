/*
 * Holds one immutable snapshot of the login and registration forms: shared loading, error and
 * success flags, plus each field's text paired with its own nullable error message.
 */
package store.baniyas.features.auth.state

/**
 * With no arguments, it describes an idle, empty form with all text empty, every error null and
 * both success flags false.
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isLoginSuccess: Boolean = false,
    val isRegisterSuccess: Boolean = false,

    // Login state
    val loginEmail: String = "",
    val loginEmailError: String? = null,
    val loginPassword: String = "",
    val loginPasswordError: String? = null,

    // Register state
    val registerName: String = "",
    val registerNameError: String? = null,
    val registerPhone: String = "",
    val registerPhoneError: String? = null,
    val registerEmail: String = "",
    val registerEmailError: String? = null,
    val registerPassword: String = "",
    val registerPasswordError: String? = null,
    val registerConfirmPassword: String = "",
    val registerConfirmPasswordError: String? = null
)
