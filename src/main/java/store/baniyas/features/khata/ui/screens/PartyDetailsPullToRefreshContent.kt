/*
 * Renders the body of a party's khata detail screen: an optional card for the party, a
 * "Transaction History" heading, and then either an empty-state message or a scrolling list of
 * transaction rows. All inputs arrive through the constructor, and the screen is drawn by calling
 * the instance with a BoxScope, inside the caller's Box. Transactions are read from the shared UI
 * state each time the content composes. Every row receives the same running-balance map, view
 * model and navigation callback.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.state.KhataUiState
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * party may be null, in which case the summary card is left out; isDark picks the card border
 * colour here and is also passed on to the card content.
 */
internal class PartyDetailsPullToRefreshContent(
    private val party: KhataParty?,
    private val isDark: Boolean,
    private val state: State<KhataUiState>,
    private val runningBalances: Map<String, Double>,
    private val viewModel: KhataViewModel,
    private val onNavigateToTransactionDetails: (String) -> Unit
) {
    /**
     * As an operator invoke, an instance is called like a function, for example content(this) from
     * inside a Box.
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // Only horizontal padding is applied, so the card sits at the top edge and the list runs
        // to the bottom, with medium spacing between card, heading and list.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = MaterialTheme.spacing.medium, vertical = 0.dp),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium),
            horizontalAlignment = Alignment.Start
        ) {
            if (party != null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(MaterialTheme.radius.large),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                    border = BorderStroke(
                        1.dp,
                        if (isDark) Color(0xFF2C313A) else Color(0xFFECECEC)
                    )
                ) {
                    PartyDetailsCardContent(party, isDark)
                }
            }

            val textStyle = MaterialTheme.typography.titleMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "Transaction History",
                color = MaterialTheme.colorScheme.onBackground,
                style = textStyle
            )

            // Reading state.value here subscribes this composition to the state, so the screen
            // switches between the placeholder and the list when transactions change.
            if (state.value.transactions.isEmpty()) {
                // weight(1f) gives the placeholder, or the list below, all the height left after
                // the card and heading, so the message is centred in the free space.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f), contentAlignment = Alignment.Center
                ) {
                    Text("No transactions recorded yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
                ) {
                    // Ids must be unique within the list, because LazyColumn rejects duplicate
                    // keys.
                    val transactions = state.value.transactions
                    // Transactions are keyed by id so rows keep their state across refreshes
                    items(transactions, key = { it.id }) { transaction ->
                        TransactionHistoryItem(
                            transaction,
                            runningBalances,
                            viewModel,
                            onNavigateToTransactionDetails
                        )
                    }
                }
            }
        }

    }
}
