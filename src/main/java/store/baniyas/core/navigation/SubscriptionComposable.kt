/*
 * Renders the subscription screen as the starting point of the payment flow, binding the
 * "main"-scoped subscription view model and mapping each screen callback to a navigation action.
 * The history and failed screens resolve the same model from "main", and the success screen's home
 * action later pops this destination off the stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.subscription.ui.screens.SubscriptionScreen
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

// ── Subscription screen ───────────────────────────────────────────────────────

internal class SubscriptionComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The view model is scoped to the "main" entry so the payment screens share it
        val parentEntry = remember(backStackEntry) {
            navController.getBackStackEntry("main")
        }
        val subVm: SubscriptionViewModel = hiltViewModel(parentEntry)

        // Each navigate call pushes the target above this entry, so popping from that target
        // returns here with the shared model unchanged.
        SubscriptionScreen(
            viewModel = subVm,
            onPaymentHistory = { navController.navigate(Screen.PaymentHistory.route) },
            onPaymentSuccess = { navController.navigate(Screen.PaymentSuccess.route) },
            onPaymentFailed  = { navController.navigate(Screen.PaymentFailed.route) },
            onBack           = { navController.popBackStack() }
        )
    }
}
