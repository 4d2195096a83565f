/*
 * Shows one party's details from the partyId argument and shares the Khata entry's KhataViewModel.
 * It turns the screen's callbacks into routes for adding a transaction, opening a transaction or
 * going back.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.khata.ui.screens.PartyDetailsScreen
import store.baniyas.features.khata.viewmodel.KhataViewModel

internal class PartyDetailsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If partyId is missing, the composable returns early and draws nothing.
        val partyId = backStackEntry.arguments?.getString("partyId") ?: return
        
        // Share the KhataViewModel scoped to the Khata back stack entry
        val khataBackStackEntry = remember(backStackEntry) {
            // Keyed on this entry, so the lookup runs again only when the entry changes; it throws
            // if Khata is not on the back stack.
            navController.getBackStackEntry(Screen.Khata.route)
        }
        val viewModel: KhataViewModel = hiltViewModel(khataBackStackEntry)
        
        PartyDetailsScreen(
            partyId = partyId,
            viewModel = viewModel,
            onPartySelectedForTransaction = { pId, txType ->
                navController.navigate("khata/parties/$pId/transactions/add/${txType}")
            },
            onTransactionSelected = { txId ->
                navController.navigate("khata/transactions/$txId")
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
