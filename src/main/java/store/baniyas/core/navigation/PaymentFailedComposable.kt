/*
 * Renders the payment-failed screen for its navigation destination. It passes in the subscription
 * view model held by the "main" back-stack entry and a back action that pops this destination.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.subscription.ui.screens.PaymentFailedScreen
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

// ── Payment failed screen ────────────────────────────────────────────────────

internal class PaymentFailedComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Looks up "main" again only when this destination's entry changes. getBackStackEntry
        // throws if "main" is not on the back stack, so this screen must be reached from beneath
        // it.
        val parentEntry = remember(backStackEntry) {
            navController.getBackStackEntry("main")
        }
        val subVm: SubscriptionViewModel = hiltViewModel(parentEntry)

        PaymentFailedScreen(
            viewModel = subVm,
            onBack    = { navController.popBackStack() }
        )
    }
}
