/*
 * Shows each emitted message on the given host state as a short snackbar, with the message type's
 * name as its action label.
 */
package store.baniyas.core.navigation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.core.ui.components.SnackbarMessage

class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<SnackbarMessage> {
    override suspend fun emit(value: SnackbarMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the messages
        // collected here appear one after another.
        snackbarHostState.showSnackbar(
            message = value.message,
            actionLabel = value.type.name,
            withDismissAction = false,
            duration = SnackbarDuration.Short,
        )
    }
}
