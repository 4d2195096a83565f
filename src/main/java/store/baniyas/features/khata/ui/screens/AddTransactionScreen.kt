/*
 * Collects an amount and an optional note for one party and entry type, then hands them to the
 * view model along with the current UTC time. The screen reads the shared uiState for the party
 * name, the saving flags and the save error. It leaves when saveSuccess turns true, and it also
 * hands onBack to the action collector. Validation happens here: only a positive parsed amount
 * reaches addTransaction, and anything else marks the amount field invalid.
 */
package store.baniyas.features.khata.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.khata.viewmodel.KhataViewModel

/**
 * Form for a new GAVE or GOT entry of one party. It is dated now and goes back once saved.
 */
@Composable
fun AddTransactionScreen(
    partyId: String,
    txType: String,
    viewModel: KhataViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var amountText by remember { mutableStateOf("") }
    var noteText by remember { mutableStateOf("") }
    // Set by a Save with an amount that is not a positive number; cleared by typing.
    var amountInvalid by remember { mutableStateOf(false) }

    // Collects one-off view model actions for as long as the screen is shown, with onBack as the
    // collector's callback.
    LaunchedEffect(Unit) {
        viewModel.actions.collect(KhataActionCollector(context, onBack))
    }
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) {
            // The flag is cleared before leaving. Otherwise a later form that reads the same state
            // would see true and close itself at once.
            viewModel.resetSaveState()
            onBack()
        }
    }

    // Null while the party is not in the loaded list, and the title then shows only the type
    // label.
    val partyName = state.parties.find { it.id == partyId }?.name
    // Any txType other than "GAVE" is labelled as GOT.
    val typeLabel = stringResource(if (txType == "GAVE") R.string.khata_gave else R.string.khata_got)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = if (partyName != null) "$typeLabel · $partyName" else typeLabel,
                onBackClick = onBack
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(MaterialTheme.spacing.medium),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium)
        ) {
            // Both fields are disabled while a save is running, so the values already sent cannot
            // be edited mid-save.
            AppTextField(
                value = amountText,
                onValueChange = {
                    amountText = it
                    amountInvalid = false
                },
                label = stringResource(R.string.khata_amount),
                modifier = Modifier.fillMaxWidth(),
                errorMessage = if (amountInvalid) stringResource(R.string.khata_amount_invalid) else null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                enabled = !state.isSaving
            )
            AppTextField(
                value = noteText,
                onValueChange = { noteText = it },
                label = stringResource(R.string.khata_note),
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSaving,
                singleLine = false
            )
            // Shows the view model's save error, which is separate from the local amount hint
            // above.
            state.saveError?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            AppButton(
                text = stringResource(R.string.khata_save),
                onClick = {
                    val amount = amountText.toDoubleOrNull() ?: 0.0
                    if (amount > 0) {
                        // Text that does not parse, such as "" or "1,250", falls back to 0.0. So
                        // "12.50" saves 12.5, while "", "0" or "-5" only sets amountInvalid. A
                        // note that is blank after trimming is sent as null.
                        viewModel.addTransaction(partyId, txType, amount, noteText.trim().ifEmpty { null }, nowIsoDate())
                    } else {
                        amountInvalid = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                isLoading = state.isSaving
            )
        }
    }
}
