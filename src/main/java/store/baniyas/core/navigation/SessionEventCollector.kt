/*
 * Reacts to session events as a flow collector. When a session expires, it shows an error snackbar
 * and then sends the user to the auth graph with earlier entries popped.
 */
package store.baniyas.core.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.core.network.SessionEvent
import store.baniyas.core.ui.components.SnackbarManager

class SessionEventCollector(
    private val navController: NavHostController,
) : FlowCollector<SessionEvent> {
    /**
     * Each event is handled when it is emitted, on the collecting coroutine, so the navigation
     * runs in that coroutine's context.
     */
    override suspend fun emit(value: SessionEvent) {
        when (value) {
            is SessionEvent.SessionExpired -> {
                SnackbarManager.error("Your session has expired. Please log in again.")
                navController.navigate("auth") {
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            }
        }
    }
}
