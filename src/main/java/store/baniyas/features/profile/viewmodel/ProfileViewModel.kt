/*
 * Backs the profile screen by keeping one ProfileUiState that holds the user, subscription,
 * payment history and the dark mode and notification settings, and by sending one-off navigation
 * and toast actions through a separate shared flow. Every user intent enters through onEvent,
 * which starts a coroutine that collects a repository flow and copies each emitted result into the
 * state. The settings values reach the state only through collectors started in init, so toggles
 * write to SettingsManager and the state follows. A connectivity watcher repeats the profile and
 * subscription fetches that last failed when the device comes back online.
 */
package store.baniyas.features.profile.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.baniyas.core.datastore.SettingsManager
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.profile.repository.ProfileRepository
import store.baniyas.features.profile.state.ProfileAction
import store.baniyas.features.profile.state.ProfileEvent
import store.baniyas.features.profile.state.ProfileUiState

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val settingsManager: SettingsManager,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    /**
     * Each step replaces the state with a copy through update, so the concurrent fetch coroutines
     * each change only their own fields without losing the others' writes.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the action, and an
     * action emitted while nothing collects is dropped rather than queued for later.
     */
    private val _actions = MutableSharedFlow<ProfileAction>()
    val actions: SharedFlow<ProfileAction> = _actions.asSharedFlow()

    /**
     * Each of the three fetches launches its own coroutine, so profile, subscription and payment
     * history load concurrently as soon as the view model is created.
     */
    init {
        onEvent(ProfileEvent.FetchProfile(forceRefresh = false))
        onEvent(ProfileEvent.FetchSubscription(forceRefresh = false))
        onEvent(ProfileEvent.FetchPaymentHistory(forceRefresh = false))
        
        // Observe dark mode preference
        viewModelScope.launch {
            settingsManager.darkModeFlow.collect { isDark ->
                _uiState.update { it.copy(isDarkMode = isDark) }
            }
        }

        // Observe notifications preference
        viewModelScope.launch {
            settingsManager.notificationsEnabledFlow.collect { isEnabled ->
                _uiState.update { it.copy(isNotificationsEnabled = isEnabled) }
            }
        }
        
        // Refresh data when connectivity is restored
        viewModelScope.launch {
            // wasOffline holds the previous emission, so a refetch happens only on an
            // offline-to-online change: for emissions false then true, the check sees wasOffline
            // true and retries, while a first emission of true sees false and does nothing.
            var wasOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && wasOffline) {
                    val state = _uiState.value
                    // Only sections whose last attempt left an error are retried, and payment
                    // history is not retried here.
                    if (state.errorMessage != null) {
                        onEvent(ProfileEvent.FetchProfile(forceRefresh = true))
                    }
                    if (state.subErrorMessage != null) {
                        onEvent(ProfileEvent.FetchSubscription(forceRefresh = true))
                    }
                }
                // This is set after the check so that the check above always compares against the
                // previous connectivity value.
                wasOffline = !isOnline
            }
        }
    }

    fun onEvent(event: ProfileEvent) {
        when (event) {
            is ProfileEvent.FetchProfile -> fetchProfile(event.forceRefresh)
            is ProfileEvent.UpdateProfile -> updateProfile(event.name, event.phone)
            is ProfileEvent.Logout -> logout()
            is ProfileEvent.FetchSubscription -> fetchSubscription(event.forceRefresh)
            is ProfileEvent.FetchPaymentHistory -> fetchPaymentHistory(event.forceRefresh)
            is ProfileEvent.ToggleDarkMode -> viewModelScope.launch {
                settingsManager.setDarkMode(event.isDark)
            }
            is ProfileEvent.ToggleNotifications -> viewModelScope.launch {
                settingsManager.setNotificationsEnabled(event.isEnabled)
            }
            is ProfileEvent.ClearUpdateStatus -> {
                // This resets all three update fields so that a later screen visit does not show a
                // stale success or error.
                _uiState.update { it.copy(isUpdating = false, isUpdateSuccess = false, updateError = null) }
            }
        }
    }

    private fun fetchProfile(forceRefresh: Boolean) {
        viewModelScope.launch {
            // Clearing errorMessage at the start means the connectivity retry condition reflects
            // only the newest attempt.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            
            // Each emission of the repository flow updates the state, so a flow that emits more
            // than once overwrites user or errorMessage with its latest result.
            profileRepository.getProfile().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update { 
                            it.copy(
                                isLoading = false,
                                user = result.data
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = result.exception.message ?: "Failed to fetch user profile"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun updateProfile(name: String, phone: String) {
        viewModelScope.launch {
            _uiState.update { 
                it.copy(
                    isUpdating = true, 
                    updateError = null, 
                    isUpdateSuccess = false
                ) 
            }
            
            profileRepository.updateProfile(name, phone).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                isUpdating = false,
                                isUpdateSuccess = true,
                                user = result.data
                            )
                        }
                        // The toast is emitted before NavigateBack, and since emit waits for
                        // collectors, the navigation action is sent only after the toast has been
                        // delivered.
                        _actions.emit(ProfileAction.ShowToast("Profile updated successfully"))
                        _actions.emit(ProfileAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        val error = result.exception.message ?: "Failed to update profile"
                        _uiState.update {
                            it.copy(
                                isUpdating = false,
                                updateError = error
                            )
                        }
                        // The failure is shown both as updateError in the state and as a one-off
                        // toast.
                        _actions.emit(ProfileAction.ShowToast(error))
                    }
                }
            }
        }
    }

    private fun fetchSubscription(forceRefresh: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSubscriptionLoading = true, subErrorMessage = null) }
            
            // Unlike the other fetches, this one passes forceRefresh to the repository call.
            profileRepository.getSubscription(forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update { 
                            it.copy(
                                isSubscriptionLoading = false,
                                subscription = result.data
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isSubscriptionLoading = false,
                                subErrorMessage = result.exception.message ?: "Failed to load subscription details"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun fetchPaymentHistory(forceRefresh: Boolean) {
        viewModelScope.launch {
            // forceRefresh chooses the indicator: true sets isPaymentRefreshing, false sets
            // isPaymentLoading, and both are cleared when a result arrives.
            if (forceRefresh) {
                _uiState.update { it.copy(isPaymentRefreshing = true, paymentErrorMessage = null) }
            } else {
                _uiState.update { it.copy(isPaymentLoading = true, paymentErrorMessage = null) }
            }
            
            profileRepository.getPaymentHistory().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update { 
                            it.copy(
                                isPaymentLoading = false,
                                isPaymentRefreshing = false,
                                paymentHistory = result.data
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isPaymentLoading = false,
                                isPaymentRefreshing = false,
                                paymentErrorMessage = result.exception.message ?: "Failed to load payment history"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun logout() {
        viewModelScope.launch {
            // The emitted value is ignored, so each emission, success or failure, sends
            // NavigateToAuth and then the logged-out toast, and a flow that emits twice sends both
            // actions twice.
            profileRepository.logout().collect {
                // Navigate to the auth screen for every logout result
                _actions.emit(ProfileAction.NavigateToAuth)
                _actions.emit(ProfileAction.ShowToast("Logged out successfully"))
            }
        }
    }
}
