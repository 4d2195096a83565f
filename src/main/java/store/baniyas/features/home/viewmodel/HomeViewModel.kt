package store.baniyas.features.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.sync.SyncManager
import store.baniyas.features.home.repository.HomeRepository
import store.baniyas.features.home.state.HomeUiState

/**
 * Dashboard ViewModel — single data-flow:
 *
 * 1. [init] → loadDashboard() → _uiState = Loading → fetch → Success | Empty | Error
 * 2. Network → Online transition → auto-reload if currently in Error state
 *
 * States:
 *   Loading → (fetch) → Success | Empty | Error
 *   Success → Success(isRefreshing=true) → Success(isRefreshing=false) (on refresh)
 *   Error → reload → Loading
 *
 * Sync state comes from [SyncManager].
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val homeRepository: HomeRepository,
    private val networkMonitor: NetworkMonitor,
    private val syncManager: SyncManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // Sync health — sourced from SyncManager
    val pendingOperationsCount: StateFlow<Int> = syncManager.pendingOperationsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Upstream stays collected 5 s after the last subscriber leaves, so a configuration change
     * does not restart it; false is shown until the first value.
     */
    val isSyncing: StateFlow<Boolean> = syncManager.isSyncing
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private var dashboardJob: Job? = null

    init {
        // 1. Initial data load
        loadDashboard()

        // 2. Watch network — if we come back online while in Error, auto-retry
        viewModelScope.launch {
            // Starts false, so the first emission never reloads; init already did the first load.
            // A retry needs an offline then online sequence.
            var wasOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && wasOffline && _uiState.value is HomeUiState.Error) {
                    loadDashboard() // Auto-recovery after connectivity restored
                }
                wasOffline = !isOnline
            }
        }
    }

    /**
     * Single data-flow entry point.
     *
     * @param isRefreshing If true, keeps existing Success data visible and sets
     *                     isRefreshing=true instead of shifting to Loading.
     */
    fun loadDashboard(isRefreshing: Boolean = false) {
        // A newer load replaces the one still collecting, so an older result cannot overwrite it.
        dashboardJob?.cancel()
        dashboardJob = viewModelScope.launch {
            // Set loading state
            val current = _uiState.value
            // Existing data is kept only when something is already shown; from Loading, Empty or
            // Error a refresh falls back to Loading.
            if (isRefreshing && current is HomeUiState.Success) {
                _uiState.value = current.copy(isRefreshing = true)
            } else {
                _uiState.value = HomeUiState.Loading
            }

            // Every emission replaces the state, so a flow emitting several results updates the
            // screen for each.
            homeRepository.getDashboard().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        val dashboard = result.data
                        // A blank user name, empty or whitespace, yields Empty rather than
                        // Success.
                        if (dashboard.userName.isBlank()) {
                            _uiState.value = HomeUiState.Empty
                        } else {
                            _uiState.value = HomeUiState.Success(dashboard, isRefreshing = false)
                        }
                    }
                    is NetworkResult.Error -> {
                        // A fixed message is used when the exception has no localized message.
                        _uiState.value = HomeUiState.Error(
                            result.exception.localizedMessage ?: "An unexpected error occurred."
                        )
                    }
                }
            }
        }
    }
}
