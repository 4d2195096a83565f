/*
 * Renders the home dashboard inside a pull-to-refresh box: it holds the current UI state and six
 * navigation callbacks, and when invoked unwraps the Success state and hands its dashboard data
 * and the callbacks to DashboardContent.
 */
package store.baniyas.features.home.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import store.baniyas.features.home.state.HomeUiState

/**
 * Content of the home screen's pull-to-refresh box, shown for the Success state.
 */
class HomeScreenPullToRefreshContent(
    private val uiState: HomeUiState,
    private val onNavigateToProducts: () -> Unit,
    private val onNavigateToCategories: () -> Unit,
    private val onNavigateToAiChat: () -> Unit,
    private val onNavigateToSubscription: () -> Unit,
    private val onNavigateToShortage: () -> Unit,
    private val onNavigateToKhata: () -> Unit,
) {
    /**
     * Declared as an operator extension on BoxScope, so an instance can be called like a
     * composable lambda inside a Box content block.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // Precondition: the state must be Success here, because the cast throws ClassCastException
        // for Loading, Empty or Error.
        val successData = uiState as HomeUiState.Success
        // Only the dashboard data is passed on; the Success state's isRefreshing flag is not
        // forwarded.
        DashboardContent(
            data = successData.data,
            onNavigateToProducts = onNavigateToProducts,
            onNavigateToCategories = onNavigateToCategories,
            onNavigateToAiChat = onNavigateToAiChat,
            onNavigateToSubscription = onNavigateToSubscription,
            onNavigateToShortage = onNavigateToShortage,
            onNavigateToKhata = onNavigateToKhata,
        )
    }
}
