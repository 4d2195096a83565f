/*
 * Shows one ledger entry with its type, amount, party, date and note, and offers edit and delete.
 * The entry is looked up in the loaded transactions and then in selectedTransaction, and a
 * not-found message shows when neither holds it. Edit fills two text holders from the entry and
 * opens a dialog whose Save button comes from TransactionDetailsSaveAction. Delete asks for
 * confirmation and then calls deleteTransaction, while navigateBack is handed to the action
 * collector. The saveSuccess flag is reset here after each successful save.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import store.baniyas.R
import store.baniyas.core.ui.components.AppConfirmDialog
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * One transaction of the selected party's ledger. Its amount and note can be edited in a dialog,
 * and a delete goes back to the ledger.
 */
@Composable
fun TransactionDetailsScreen(
    transactionId: String,
    viewModel: KhataViewModel,
    navigateBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // There is no lookup by id: the row comes from the loaded ledger, or from the selection made
    // when it was opened.
    val transaction = state.transactions.find { it.id == transactionId }
        ?: state.selectedTransaction?.takeIf { it.id == transactionId }

    // Held as MutableState objects rather than delegated, because these holders are passed as they
    // are to TransactionDetailsSaveAction.
    val amountText = remember { mutableStateOf("") }
    val noteText = remember { mutableStateOf("") }
    val showEditDialog = remember { mutableStateOf(false) }
    // Used only in this function, so it is delegated.
    var showDeleteDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // Runs for the screen's lifetime, with navigateBack as the collector's callback.
        viewModel.actions.collect(KhataActionCollector(context, navigateBack))
    }
    // The edit dialog closes itself on Save, so the save flags are only cleared here.
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) viewModel.resetSaveState()
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { AppTopBar(title = stringResource(R.string.khata_transaction_details), onBackClick = navigateBack) }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Null when the id is in neither the loaded list nor the selection, for example after
            // the ledger reloads without it.
            if (transaction == null) {
                Text(
                    stringResource(R.string.khata_transaction_not_found),
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // partyName is null when the party is not in the loaded list, and the card then
                // omits the name. Each Edit tap refills the fields, so a cancelled edit is
                // discarded. The amount text drops trailing zeros and avoids exponent form: 1250.0
                // becomes "1250", 12.50 becomes "12.5", and 1.0E7 becomes "10000000".
                TransactionDetailsContent(
                    transaction = transaction,
                    partyName = state.parties.find { it.id == transaction.partyId }?.name,
                    onEditClick = {
                        amountText.value = transaction.amount.toBigDecimal().stripTrailingZeros().toPlainString()
                        noteText.value = transaction.note ?: ""
                        showEditDialog.value = true
                    },
                    onDeleteClick = { showDeleteDialog = true }
                )
            }
        }
    }

    // Shown only while a transaction is found, so the dialog disappears if the entry leaves the
    // state.
    if (transaction != null && showEditDialog.value) {
        // Dismiss and Cancel only hide the dialog. The Save button is built by
        // TransactionDetailsSaveAction from the view model, the transaction and the three holders,
        // and its returned composable is invoked in place.
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            title = { Text(stringResource(R.string.khata_edit_transaction)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
                    // Edits go straight into the holders that are passed to the save action.
                    AppTextField(
                        value = amountText.value,
                        onValueChange = { amountText.value = it },
                        label = stringResource(R.string.khata_amount),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    AppTextField(
                        value = noteText.value,
                        onValueChange = { noteText.value = it },
                        label = stringResource(R.string.khata_note),
                        singleLine = false
                    )
                }
            },
            confirmButton = {
                TransactionDetailsSaveAction(viewModel, transaction, amountText, noteText, showEditDialog)()
            },
            dismissButton = {
                TextButton(onClick = { showEditDialog.value = false }) { Text(stringResource(R.string.khata_cancel)) }
            }
        )
    }

    // The dialog is hidden before deleteTransaction is called with the entry's id and its party
    // id; this screen does not wait for the result.
    if (transaction != null && showDeleteDialog) {
        AppConfirmDialog(
            title = stringResource(R.string.khata_delete_transaction),
            message = stringResource(R.string.khata_delete_transaction_msg),
            onConfirm = {
                showDeleteDialog = false
                viewModel.deleteTransaction(transaction.id, transaction.partyId)
            },
            onDismiss = { showDeleteDialog = false },
            confirmText = stringResource(R.string.khata_delete),
            cancelText = stringResource(R.string.khata_cancel)
        )
    }
}

@Composable
private fun TransactionDetailsContent(
    transaction: KhataTransaction,
    partyName: String?,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Any type other than "GAVE" is styled as GOT, in green.
    val isGave = transaction.type == "GAVE"
    Column(
        modifier = Modifier.padding(MaterialTheme.spacing.medium),
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(MaterialTheme.radius.large),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Column(
                modifier = Modifier.padding(MaterialTheme.spacing.medium),
                verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
            ) {
                Text(
                    stringResource(if (isGave) R.string.khata_gave else R.string.khata_got),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    formatAmount(transaction.amount),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (isGave) KhataRed else KhataGreen
                )
                if (partyName != null) {
                    Text(partyName, style = MaterialTheme.typography.titleMedium)
                }
                // formatDate shows the stored text unchanged when it does not match the ISO
                // pattern.
                DetailRow(stringResource(R.string.khata_date), formatDate(transaction.transactionDate))
                // The note row appears only for a non-blank note.
                if (!transaction.note.isNullOrBlank()) {
                    DetailRow(stringResource(R.string.khata_note), transaction.note)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium)) {
            // Both buttons have weight 1f, so they share the row equally.
            OutlinedButton(onClick = onEditClick, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.khata_edit))
            }
            OutlinedButton(
                onClick = onDeleteClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) {
                Text(stringResource(R.string.khata_delete))
            }
        }
    }
}

/**
 * A small muted label above its value in body text.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Column {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}
