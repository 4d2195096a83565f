package store.baniyas.features.home.state

import store.baniyas.features.home.model.DashboardInfo

/**
 * Only Success carries data; a refresh flags isRefreshing on it instead of replacing it with
 * Loading.
 */
sealed interface HomeUiState {
    /** Initial load */
    object Loading : HomeUiState

    /** Data loaded successfully */
    data class Success(
        val data: DashboardInfo,
        val isRefreshing: Boolean = false
    ) : HomeUiState

    /** Dashboard came back without a user name */
    object Empty : HomeUiState

    /** Error with a human-readable message */
    data class Error(val message: String) : HomeUiState
}
