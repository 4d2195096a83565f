/*
 * Draws one entry of the khata transaction history as a clickable card. The caller supplies the
 * transaction, a map from transaction id to the balance after it, and the KhataViewModel. A click
 * writes the whole transaction into the view model and passes only its id to the navigation
 * callback, so the selection is set by the same click that asks for navigation.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * One ledger row: date, note and the party balance after this entry, with the amount on the GAVE
 * or GOT side. A click selects the transaction and opens its details.
 */
@Composable
fun TransactionHistoryItem(
    transaction: KhataTransaction,
    runningBalances: Map<String, Double>,
    viewModel: KhataViewModel,
    onNavigateToTransactionDetails: (String) -> Unit
) {
    // Only the exact string "GAVE" counts as gave. Any other type, including a lower-case or
    // misspelt one, is drawn as GOT in green.
    val isGave = transaction.type == "GAVE"
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The selection is set before navigation is requested, so it is already in the
                // view model when the callback runs.
                viewModel.selectTransaction(transaction)
                onNavigateToTransactionDetails(transaction.id)
            },
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier.padding(MaterialTheme.spacing.mediumSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets this column take all the width the amount column leaves, which pushes
            // the amount and its label to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(formatDate(transaction.transactionDate), style = MaterialTheme.typography.bodyMedium)
                // isNullOrBlank also smart-casts note to non-null, so it can go to Text directly.
                // An empty or whitespace-only note adds no line.
                if (!transaction.note.isNullOrBlank()) {
                    Text(
                        transaction.note,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // A transaction with no entry in the map gets no balance line at all, rather than
                // a zero.
                runningBalances[transaction.id]?.let { balance ->
                    Text(
                        stringResource(R.string.khata_running_balance, formatAmount(balance)),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    formatAmount(transaction.amount),
                    fontWeight = FontWeight.Bold,
                    color = if (isGave) KhataRed else KhataGreen
                )
                Text(
                    stringResource(if (isGave) R.string.khata_gave else R.string.khata_got),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
