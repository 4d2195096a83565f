/*
 * Shows product details for the id taken from the route and shares the products list entry's
 * ProductViewModel. The edit action opens that product's edit path, and the back action pops this
 * entry.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.products.ui.screens.ProductDetailsScreen
import store.baniyas.features.products.viewmodel.ProductViewModel

class ProductDetailsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing productId leaves this destination empty instead of failing.
        val productId = backStackEntry.arguments?.getString("productId") ?: return
        
        // Get ViewModel scoped to the list entry so data is shared
        val listEntry = androidx.compose.runtime.remember(backStackEntry) {
            navController.getBackStackEntry(Screen.Products.route)
        }
        val viewModel: ProductViewModel = androidx.hilt.navigation.compose.hiltViewModel(listEntry)

        ProductDetailsScreen(
            productId = productId,
            viewModel = viewModel,
            onEdit = { id -> navController.navigate("products/$id/edit") },
            onBack = { navController.popBackStack() }
        )
    }
}
