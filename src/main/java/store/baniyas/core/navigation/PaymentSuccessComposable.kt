/*
 * Renders the payment-success screen, whose only action leads home and clears the subscription
 * flow from the back stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.subscription.ui.screens.PaymentSuccessScreen

internal class PaymentSuccessComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        PaymentSuccessScreen(
            onHome = {
                navController.navigate(Screen.Home.route) {
                    // Pops every entry down to and including the subscription destination before
                    // pushing home, so pressing back from home cannot return to the payment
                    // screens.
                    popUpTo(Screen.Subscription.route) { inclusive = true }
                }
            }
        )
    }
}
