/*
 * Hosts the Khata screen with a KhataViewModel scoped to this entry, which the party-details and
 * add-transaction destinations look up and share. Selecting a party pushes that party's details
 * route.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.khata.ui.screens.KhataScreen
import store.baniyas.features.khata.viewmodel.KhataViewModel

internal class KhataDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no owner given, the ViewModel belongs to this Khata back stack entry and lives
        // until that entry is popped.
        val viewModel: KhataViewModel = hiltViewModel()
        KhataScreen(
            viewModel = viewModel,
            onPartySelected = { partyId ->
                navController.navigate("khata/parties/$partyId")
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
