/*
 * Renders the payment history screen with the same "main"-scoped subscription view model that the
 * subscription flow uses. History therefore reads that model's existing state rather than a fresh
 * instance, and back simply pops.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.subscription.ui.screens.PaymentHistoryScreen
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

internal class PaymentHistoryComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val parentEntry = remember(backStackEntry) {
            navController.getBackStackEntry("main")
        }
        // Resolving through the parent entry returns the instance already stored there; Hilt
        // creates one only if none exists yet.
        val subVm: SubscriptionViewModel = hiltViewModel(parentEntry)

        PaymentHistoryScreen(
            viewModel = subVm,
            onBack    = { navController.popBackStack() }
        )
    }
}
