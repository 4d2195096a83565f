/*
 * Shows the add-product screen as a navigation destination and gives it the ProductViewModel owned
 * by the products list back stack entry, so both screens use one instance. Going back pops this
 * entry.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.products.ui.screens.AddProductScreen
import store.baniyas.features.products.viewmodel.ProductViewModel

class AddProductDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Get ViewModel scoped to the list entry so data is shared
        val listEntry = androidx.compose.runtime.remember(backStackEntry) {
            // Throws if the products list route is not on the back stack, so this destination must
            // be opened from that list.
            navController.getBackStackEntry(Screen.Products.route)
        }
        val viewModel: ProductViewModel = androidx.hilt.navigation.compose.hiltViewModel(listEntry)

        AddProductScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
