/*
 * Shows one party's header and ledger from the view model's selected party and transactions. GAVE
 * and GOT buttons pass the party id and type on to the caller. The party is selected once per id,
 * and onBack is handed to the action collector. Each entry's running balance is derived locally
 * from the loaded list, and refresh or retry reloads only the transactions.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * One party's card and ledger, newest entry first, with the balance after each entry, and the
 * GAVE/GOT buttons that open the add-transaction screen.
 */
@Composable
fun PartyDetailsScreen(
    partyId: String,
    viewModel: KhataViewModel,
    onPartySelectedForTransaction: (partyId: String, txType: String) -> Unit,
    onTransactionSelected: (String) -> Unit,
    onBack: () -> Unit
) {
    // Kept as a State rather than delegated, because the whole holder is passed on to
    // PartyDetailsPullToRefreshContent.
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The theme counts as dark when the background's red channel is below 0.5. The result is
    // passed to the card content for its divider colour.
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f

    // Null until the party list holds this id.
    val listedParty = state.value.parties.find { it.id == partyId }
    // Selecting loads the ledger. It runs again only when another party is selected, so coming
    // back from a transaction screen keeps the loaded ledger.
    LaunchedEffect(partyId, listedParty != null) {
        // If the list is not loaded yet, null is passed. Because the key includes whether
        // listedParty exists, the effect runs again once the party appears and can select it then.
        if (state.value.selectedParty?.id != partyId) viewModel.selectParty(listedParty)
    }
    // The selected copy wins when it is for this id; otherwise the listed one is used. A null
    // party gives an empty title.
    val party = state.value.selectedParty?.takeIf { it.id == partyId } ?: listedParty

    // A deleted party leaves this screen through onBack.
    LaunchedEffect(Unit) {
        viewModel.actions.collect(KhataActionCollector(context, onBack))
    }

    // Transactions come newest first; the balance after each one is summed from the oldest.
    val transactions = state.value.transactions
    // Example with newest first [GOT 200 (b), GAVE 500 (a)]: reversed, a gives 0 + 500 = 500 and b
    // gives 500 - 200 = 300. So b maps to 300 and a to 500. GAVE adds and any other type
    // subtracts, so a positive value means more was given than got.
    val runningBalances = remember(transactions) {
        var balance = 0.0
        // asReversed walks the list oldest first as a view, without copying it.
        transactions.asReversed().associate { tx ->
            balance += if (tx.type == "GAVE") tx.amount else -tx.amount
            tx.id to balance
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { AppTopBar(title = party?.name ?: "", onBackClick = onBack) },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(MaterialTheme.spacing.medium),
                horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium)
            ) {
                // "GAVE" and "GOT" are the type strings the add-transaction screen checks.
                Button(
                    onClick = { onPartySelectedForTransaction(partyId, "GAVE") },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = KhataRed)
                ) {
                    Text(stringResource(R.string.khata_gave))
                }
                Button(
                    onClick = { onPartySelectedForTransaction(partyId, "GOT") },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = KhataGreen)
                ) {
                    Text(stringResource(R.string.khata_got))
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            val error = state.value.transactionsError
            // The error replaces the ledger only when no rows are loaded; with rows present, it is
            // not shown here.
            if (error != null && transactions.isEmpty()) {
                ErrorState(message = error, onRetry = { viewModel.fetchTransactions(partyId, true) })
            } else {
                PullToRefreshBox(
                    isRefreshing = state.value.isLoadingTransactions,
                    onRefresh = { viewModel.fetchTransactions(partyId, true) },
                    modifier = Modifier.fillMaxSize()
                ) {
                    // PartyDetailsPullToRefreshContent returns content that is invoked with the
                    // refresh box's scope. It receives the whole state holder and the running
                    // balances.
                    PartyDetailsPullToRefreshContent(
                        party, isDark, state, runningBalances, viewModel, onTransactionSelected
                    )(this)
                }
            }
        }
    }
}
