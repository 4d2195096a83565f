/*
 * Shows the edit screen for the product whose id comes from the route arguments. It uses the
 * ProductViewModel owned by the products list entry, so edits reach the list's state, and going
 * back pops this entry.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.products.ui.screens.EditProductScreen
import store.baniyas.features.products.viewmodel.ProductViewModel

class EditProductDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // If the productId argument is missing, nothing is drawn for this entry.
        val productId = backStackEntry.arguments?.getString("productId") ?: return
        
        // Get ViewModel scoped to the list entry so data is shared
        val listEntry = androidx.compose.runtime.remember(backStackEntry) {
            // Keyed on this entry, so the lookup runs once per entry and not on every
            // recomposition.
            navController.getBackStackEntry(Screen.Products.route)
        }
        val viewModel: ProductViewModel = androidx.hilt.navigation.compose.hiltViewModel(listEntry)

        EditProductScreen(
            productId = productId,
            viewModel = viewModel,
            onBackClick = { navController.popBackStack() }
        )
    }
}
