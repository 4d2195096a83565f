/*
 * Holds the login and registration form state for the auth screens and turns UI events into
 * updates of a single AuthUiState flow. onEvent sends each field edit to a copy of the state that
 * stores the new text and clears that field's error. It sends the two submit events to validators.
 * A submit checks the input locally first. Only when every check passes does it launch a coroutine
 * that sets isLoading, collects the repository flow and maps each NetworkResult to a success flag
 * or an errorMessage, which stays until ErrorDismissed clears it.
 */
package store.baniyas.features.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.getApiErrorMessage
import store.baniyas.domain.repository.AuthRepository
import store.baniyas.features.auth.state.AuthEvent
import store.baniyas.features.auth.state.AuthUiState

@HiltViewModel
class AuthViewModel @Inject constructor(private val authRepository: AuthRepository) : ViewModel() {

    /**
     * All writes go through update, so each change is an atomic copy of the previous state, and
     * uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState = _uiState.asStateFlow()

    // Basic email regex
    private val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    /**
     * An edit event replaces one field and clears only that field's error, so other fields keep
     * their messages until their own edit or the next submit.
     */
    fun onEvent(event: AuthEvent) {
        when (event) {
            is AuthEvent.LoginEmailChanged -> {
                _uiState.update { it.copy(loginEmail = event.value, loginEmailError = null) }
            }
            is AuthEvent.LoginPasswordChanged -> {
                _uiState.update { it.copy(loginPassword = event.value, loginPasswordError = null) }
            }
            is AuthEvent.LoginSubmitted -> submitLogin()

            is AuthEvent.RegisterNameChanged -> {
                _uiState.update { it.copy(registerName = event.value, registerNameError = null) }
            }
            is AuthEvent.RegisterPhoneChanged -> {
                _uiState.update { it.copy(registerPhone = event.value, registerPhoneError = null) }
            }
            is AuthEvent.RegisterEmailChanged -> {
                _uiState.update { it.copy(registerEmail = event.value, registerEmailError = null) }
            }
            is AuthEvent.RegisterPasswordChanged -> {
                _uiState.update { it.copy(registerPassword = event.value, registerPasswordError = null) }
            }
            is AuthEvent.RegisterConfirmPasswordChanged -> {
                _uiState.update { it.copy(registerConfirmPassword = event.value, registerConfirmPasswordError = null) }
            }
            is AuthEvent.RegisterSubmitted -> submitRegistration()

            AuthEvent.ErrorDismissed -> {
                _uiState.update { it.copy(errorMessage = null) }
            }
        }
    }

    private fun submitLogin() {
        // This snapshot is what gets sent, so edits made while the request runs do not change the
        // credentials used.
        val state = _uiState.value
        val isEmailValid = emailRegex.matches(state.loginEmail)
        val isPasswordValid = state.loginPassword.length >= 6

        if (!isEmailValid || !isPasswordValid) {
            _uiState.update {
                it.copy(
                    loginEmailError = if (!isEmailValid) "Please enter a valid email address" else null,
                    loginPasswordError = if (!isPasswordValid) "Password must be at least 6 characters" else null
                )
            }
            return
        }

        viewModelScope.launch {
            // Clears any earlier errorMessage so an old failure is not shown during the new
            // attempt.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // Every emission updates state; isLoginSuccess is only ever set to true here, never
            // reset.
            authRepository.login(state.loginEmail, state.loginPassword).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update { it.copy(isLoading = false, isLoginSuccess = true) }
                    }
                    is NetworkResult.Error -> {
                        // Both branches turn isLoading off, so the form leaves its loading state
                        // whether the repository reports success or error.
                        val message = getApiErrorMessage(result.exception)
                        _uiState.update { it.copy(isLoading = false, errorMessage = message) }
                    }
                }
            }
        }
    }

    private fun submitRegistration() {
        val state = _uiState.value
        val isNameValid = state.registerName.isNotBlank()
        // Only the length is checked, so "0123456789" or any longer string of any characters
        // passes.
        val isPhoneValid = state.registerPhone.length >= 10 // Simple phone validation
        val isEmailValid = emailRegex.matches(state.registerEmail)
        val isPasswordValid = state.registerPassword.length >= 6
        // This is an exact string comparison; two empty passwords match here but still fail the
        // six-character check above.
        val isConfirmValid = state.registerPassword == state.registerConfirmPassword

        if (!isNameValid || !isPhoneValid || !isEmailValid || !isPasswordValid || !isConfirmValid) {
            _uiState.update {
                it.copy(
                    registerNameError = if (!isNameValid) "Name cannot be empty" else null,
                    registerPhoneError = if (!isPhoneValid) "Enter a valid 10-digit phone number" else null,
                    registerEmailError = if (!isEmailValid) "Enter a valid email" else null,
                    registerPasswordError = if (!isPasswordValid) "Password must be at least 6 characters" else null,
                    registerConfirmPasswordError = if (!isConfirmValid) "Passwords do not match" else null
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // The repository takes its arguments in the order name, email, phone, password, which
            // differs from the order of the form fields.
            authRepository.register(state.registerName, state.registerEmail, state.registerPhone, state.registerPassword).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update { it.copy(isLoading = false, isRegisterSuccess = true) }
                    }
                    is NetworkResult.Error -> {
                        val message = getApiErrorMessage(result.exception)
                        _uiState.update { it.copy(isLoading = false, errorMessage = message) }
                    }
                }
            }
        }
    }
}
