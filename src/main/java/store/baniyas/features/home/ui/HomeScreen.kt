/*
 * Builds the home screen around three view-model flows: the dashboard UI state, the count of
 * pending sync operations, and whether a sync is running. The top bar passes the last two to the
 * sync indicator and offers refresh and profile buttons, and the body switches on the UI state.
 * Reloads go through loadDashboard. The pull gesture and the refresh button pass isRefreshing
 * true, while the error and empty retries use the default argument. In the success case the state
 * and navigation callbacks are bundled into one content object and invoked inside the refresh box.
 */
package store.baniyas.features.home.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import store.baniyas.R
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.components.SyncStatusIndicator
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.home.state.HomeUiState
import store.baniyas.features.home.viewmodel.HomeViewModel

/**
 * Home dashboard. The top bar holds the sync status, a refresh button and the profile entry; the
 * body follows [HomeViewModel.uiState]: spinner, error with retry, empty with retry, or the
 * dashboard inside a pull-to-refresh box.
 */
@Composable
fun HomeScreen(
    onProductsClick: () -> Unit,
    onCategoriesClick: () -> Unit,
    onAiClick: () -> Unit,
    onPlansClick: () -> Unit,
    onShortageClick: () -> Unit,
    onProfileClick: () -> Unit,
    onMyStoreClick: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // The body reads only uiState. The other two flows feed just the sync indicator in the top
    // bar.
    val uiState by viewModel.uiState.collectAsState()
    val pendingCount by viewModel.pendingOperationsCount.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.dashboard_title), fontWeight = FontWeight.Bold) },
                actions = {
                    SyncStatusIndicator(
                        syncOperationsCount = pendingCount,
                        isSyncing = isSyncing,
                        modifier = Modifier.padding(end = MaterialTheme.spacing.small)
                    )
                    // Keeps the data on screen while it reloads when there is any.
                    IconButton(onClick = { viewModel.loadDashboard(isRefreshing = true) }) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.home_refresh))
                    }
                    IconButton(onClick = onProfileClick) {
                        Icon(Icons.Default.Person, contentDescription = stringResource(R.string.nav_profile))
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Binding the value to a local lets the Error and Success branches smart-cast it and
            // read its fields. The delegated uiState itself cannot be smart-cast.
            when (val state = uiState) {
                // Loading replaces the whole body with a spinner. A pull refresh from Success
                // shows its progress through the box's isRefreshing flag instead.
                HomeUiState.Loading -> LoadingComponent()

                is HomeUiState.Error -> ErrorState(
                    message = state.message,
                    onRetry = { viewModel.loadDashboard() }
                )

                // Both the empty and error retries call loadDashboard with its default argument,
                // unlike the refresh button and the pull gesture.
                HomeUiState.Empty -> EmptyState(
                    title = stringResource(R.string.dashboard_empty_title),
                    description = stringResource(R.string.dashboard_empty_description),
                    buttonText = stringResource(R.string.dashboard_empty_retry),
                    onButtonClick = { viewModel.loadDashboard() }
                )

                is HomeUiState.Success -> PullToRefreshBox(
                    isRefreshing = state.isRefreshing,
                    onRefresh = { viewModel.loadDashboard(isRefreshing = true) },
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The content object is built on each recomposition, then its invoke is called
                    // inside the refresh box. onMyStoreClick is what feeds its khata callback.
                    with(
                        HomeScreenPullToRefreshContent(
                            uiState = state,
                            onNavigateToProducts = onProductsClick,
                            onNavigateToCategories = onCategoriesClick,
                            onNavigateToAiChat = onAiClick,
                            onNavigateToSubscription = onPlansClick,
                            onNavigateToShortage = onShortageClick,
                            onNavigateToKhata = onMyStoreClick,
                        )
                    ) { invoke() }
                }
            }
        }
    }
}
