/*
 * Shows the details of one transaction, whose id comes from the "transactionId" route argument. It
 * reuses the KhataViewModel owned by the Khata screen's back stack entry, so the details see that
 * screen's loaded state. When the argument is missing, nothing is rendered.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.khata.ui.screens.TransactionDetailsScreen
import store.baniyas.features.khata.viewmodel.KhataViewModel

internal class TransactionDetailsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This is null when the entry has no arguments bundle or lacks the key; in that case the
        // if below emits no UI.
        val transactionId = backStackEntry.arguments?.getString("transactionId")
        if (transactionId != null) {
            // Share the view model scoped to the Khata screen's back stack entry
            val parentEntry = remember(backStackEntry) { 
                // This throws if the Khata route is not on the back stack, so this screen must be
                // opened from above Khata.
                navController.getBackStackEntry(Screen.Khata.route) 
            }
            val khataViewModel: KhataViewModel = hiltViewModel(parentEntry)
            
            // Popping normally returns to the Khata screen, whose view model this screen was
            // using.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

            TransactionDetailsScreen(
                transactionId = transactionId,
                viewModel = khataViewModel,
                navigateBack = onBack
            )
        }
    }
}
