/*
 * Lists the user's past payments from the subscription view model's state, picking one of four
 * views in a fixed order. Loading and error views appear only while the list is empty. Once
 * payments are shown, a slow or failed refresh leaves them on screen, and a pull reports progress
 * through isHistoryRefreshing. The error retry, the empty-state button and the pull all send the
 * same FetchPaymentHistory(true) event.
 */
package store.baniyas.features.subscription.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.subscription.state.SubscriptionEvent
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

@Composable
fun PaymentHistoryScreen(
    viewModel: SubscriptionViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    // One lambda serves the error retry, the empty-state button and the pull gesture, so all three
    // make the same request.
    val refresh = { viewModel.onEvent(SubscriptionEvent.FetchPaymentHistory(true)) }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.payment_history_title), onBackClick = onBack) }
    ) { padding ->
        val history = state.paymentHistory
        // Branches are checked top to bottom. With loading true and an error set on an empty list,
        // the spinner wins. With three payments held, both loading and error are ignored and the
        // list shows.
        when {
            state.isHistoryLoading && history.isEmpty() -> LoadingComponent(Modifier.padding(padding))
            state.historyErrorMessage != null && history.isEmpty() -> ErrorState(
                message = state.historyErrorMessage ?: "",
                onRetry = refresh,
                modifier = Modifier.padding(padding)
            )
            // Reached only when nothing is loading and no error is set, so an empty answer gets a
            // refresh button rather than a spinner.
            history.isEmpty() -> EmptyState(
                title = stringResource(R.string.payment_history_empty_title),
                description = stringResource(R.string.payment_history_empty_desc),
                buttonText = stringResource(R.string.payment_history_refresh),
                onButtonClick = refresh,
                modifier = Modifier.padding(padding)
            )
            else -> PullToRefreshBox(
                isRefreshing = state.isHistoryRefreshing,
                onRefresh = refresh,
                modifier = Modifier.fillMaxSize().padding(padding)
            ) {
                // Keys must be unique across the list, because Compose rejects two items with the
                // same id.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(MaterialTheme.spacing.medium),
                    verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.mediumSmall)
                ) {
                    // Keyed by payment id.
                    items(history, key = { it.id }) { payment ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            PaymentHistoryCardContent(payment)
                        }
                    }
                }
            }
        }
    }
}
