package store.baniyas.features.khata.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * Save button of the edit dialog in TransactionDetailsScreen.
 */
internal class TransactionDetailsSaveAction(
    private val viewModel: KhataViewModel,
    private val transaction: KhataTransaction,
    private val amountText: MutableState<String>,
    private val noteText: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Amount and note are not keys because the lambda holds their state holders and reads
        // the current text at click time.
        // Re-create the click handler only when the view model or transaction changes
        val saveAction = remember(viewModel, transaction) {
            {
                saveTransaction(viewModel, transaction, amountText, noteText, showEditDialog)
            }
        }

        // Blank or unparsable text counts as 0.0, so "abc" or "-3" disables the button, while
        // "12.5" enables it.
        val isValid = (amountText.value.toDoubleOrNull() ?: 0.0) > 0

        Button(
            onClick = saveAction,
            enabled = isValid,
            content = { Text(stringResource(R.string.khata_save)) }
        )
    }

    private fun saveTransaction(
        viewModel: KhataViewModel, transaction: KhataTransaction,
        amountText: MutableState<String>, noteText: MutableState<String>, showEditDialog: MutableState<Boolean>
    ) {
        val amount = amountText.value.toDoubleOrNull() ?: 0.0
        // Re-checked at click time because the text can change after the enabled state was last
        // computed.
        if (amount > 0) {
            // Only amount and note change. Id, party, type and date carry over, and a blank or
            // all-space note is stored as null.
            viewModel.updateTransaction(
                transaction.id, transaction.partyId, transaction.type,
                amount, noteText.value.trim().ifEmpty { null }, transaction.transactionDate
            )
            // The dialog stays open when the amount is not positive.
            showEditDialog.value = false
        }
    }
}
