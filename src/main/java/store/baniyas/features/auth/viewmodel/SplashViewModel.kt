/*
 * Decides where the splash screen leads. Starting in Loading, it waits two seconds after creation,
 * reads the login status once from the repository and publishes Authenticated or Unauthenticated.
 * The check is started from init, so it runs once per ViewModel instance.
 */
package store.baniyas.features.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import store.baniyas.domain.repository.AuthRepository

@HiltViewModel
class SplashViewModel @Inject constructor(private val authRepository: AuthRepository) : ViewModel() {

    private val _authState = MutableStateFlow<SplashState>(SplashState.Loading)
    val authState: StateFlow<SplashState> = _authState.asStateFlow()

    init {
        checkAuthentication()
    }

    private fun checkAuthentication() {
        viewModelScope.launch {
            // Wait 2 seconds for splash display
            delay(2000)
            
            // Check session status
            val isLoggedIn = authRepository.isLoggedIn().first()
            
            // first() takes only the current value, so later changes of login status are not
            // observed here.
            if (isLoggedIn) {
                _authState.value = SplashState.Authenticated
            } else {
                _authState.value = SplashState.Unauthenticated
            }
        }
    }
}
