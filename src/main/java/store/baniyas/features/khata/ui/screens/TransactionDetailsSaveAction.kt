package store.baniyas.features.khata.ui.screens

import androidx.compose.material3.Button
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.viewmodel.KhataViewModel

internal class TransactionDetailsSaveAction(
    private val viewModel: KhataViewModel,
    private val transaction: KhataTransaction,
    private val amountText: MutableState<String>,
    private val noteText: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C241@10051L640,240@10013L823:TransactionDetailsScreen.kt#ccladr")
        // Skips the body only when the skip bits show unchanged inputs and the composer allows
        // skipping.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                1489130557,
                changed,
                -1,
                "store.baniyas.features.khata.ui.screens.TransactionDetailsScreen.<anonymous> (TransactionDetailsScreen.kt:240)"
            )

            composer.startReplaceGroup(-2143140756)
            sourceInformation(composer, "CC(remember):TransactionDetailsScreen.kt#9igjgp")
            // Amount and note are not keys because the lambda holds their state holders and reads
            // the current text at click time.
            val it = composer.changedInstance(viewModel) or composer.changedInstance(transaction)
            var remembered = composer.rememberedValue()
            // Re-create the click handler only when the view model or transaction changes
            if (it || remembered === Composer.Companion.Empty) {
                remembered = {
                    saveTransaction(viewModel, transaction, amountText, noteText, showEditDialog)
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val saveAction = remembered as Function0<Unit>
            composer.endReplaceGroup()

            // Blank or unparsable text counts as 0.0, so "abc" or "-3" disables the button, while
            // "12.5" enables it.
            val isValid = (amountText.value.toDoubleOrNull() ?: 0.0) > 0

            Button(
                onClick = saveAction,
                enabled = isValid,
                content = `ComposableSingletons$TransactionDetailsScreenKt`.`lambda-5`
            )

            if (isTraceInProgress()) traceEventEnd()
        }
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
    }}
