/*
 * Renders an alert dialog whose fields are fully controlled by the state passed in: each keystroke
 * goes out through a callback, and the text shown is whatever the caller's state holds next. The
 * title switches between add and edit according to whether an item is being edited, and while a
 * submit runs all three fields are disabled and the save button shows its loading state. Name and
 * submit errors come from the state; the dialog does no checking of its own.
 */
package store.baniyas.features.shortage.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.shortage.state.ShortageUiState

/**
 * Add or edit form for one shortage item; a non-null editingItem makes it the edit form. The
 * fields and errors come from the state, and every change is sent back through the callbacks.
 */
@Composable
fun AddEditShortageDialog(
    state: ShortageUiState,
    onNameChange: (String) -> Unit,
    onQuantityChange: (String) -> Unit,
    onNotesChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit
) {
    // A tap outside the dialog, the back action and the cancel button all call the same onDismiss,
    // so the caller decides whether the form state is reset.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                stringResource(
                    if (state.editingItem != null) R.string.shortage_edit else R.string.shortage_add
                )
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)) {
                AppTextField(
                    value = state.formName,
                    onValueChange = onNameChange,
                    label = stringResource(R.string.shortage_name),
                    errorMessage = state.formNameError,
                    enabled = !state.isSubmitting
                )
                // Quantity is free text, with no numeric keyboard and no check here, so any string
                // reaches the caller.
                AppTextField(
                    value = state.formQuantity,
                    onValueChange = onQuantityChange,
                    label = stringResource(R.string.shortage_quantity),
                    enabled = !state.isSubmitting
                )
                // This is the only multi-line field, so long notes wrap instead of scrolling
                // sideways.
                AppTextField(
                    value = state.formNotes,
                    onValueChange = onNotesChange,
                    label = stringResource(R.string.shortage_notes),
                    enabled = !state.isSubmitting,
                    singleLine = false
                )
                state.submitError?.let { error ->
                    Text(
                        text = error,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            AppButton(
                text = stringResource(R.string.shortage_save),
                onClick = onSubmit,
                isLoading = state.isSubmitting
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.shortage_cancel))
            }
        }
    )
}
