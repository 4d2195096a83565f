/*
 * Shows the add-transaction screen for the party and transaction type taken from the route
 * arguments. It reuses the KhataViewModel owned by the Khata entry, so a saved transaction shows
 * up on earlier Khata screens, and going back pops one entry.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.khata.ui.screens.AddTransactionScreen
import store.baniyas.features.khata.viewmodel.KhataViewModel

internal class AddTransactionDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If either argument is missing, the composable returns early and the destination draws
        // nothing.
        val partyId = backStackEntry.arguments?.getString("partyId") ?: return
        val txType = backStackEntry.arguments?.getString("txType") ?: return
        
        // Share the KhataViewModel scoped to the Khata back stack entry
        val khataBackStackEntry = remember(backStackEntry) {
            // This throws if the Khata route is not on the back stack, so this screen must be
            // reached through Khata.
            navController.getBackStackEntry(Screen.Khata.route)
        }
        val viewModel: KhataViewModel = hiltViewModel(khataBackStackEntry)
        
        AddTransactionScreen(
            partyId = partyId,
            txType = txType,
            viewModel = viewModel,
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
