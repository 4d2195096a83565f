/*
 * Shows the product list screen, giving it a Hilt-provided ProductViewModel and three callbacks
 * that turn screen events into NavHostController calls. The class holds the controller, and
 * Compose calls invoke with the animation scope and back stack entry, neither of which the code
 * reads.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.products.ui.screens.ProductListScreen
import store.baniyas.features.products.viewmodel.ProductViewModel

internal class ProductListComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no owner passed, hiltViewModel scopes the view model to the current back stack
        // entry, so it lives while this destination stays on the stack.
        val productViewModel: ProductViewModel = hiltViewModel()
        
        // Keying remember on navController keeps each lambda the same across recompositions; for
        // example, id "42" navigates to "products/42".
        val onProductClick = remember(navController) {
            { productId: String -> navController.navigate("products/$productId") }
        }
        val onAddClick = remember(navController) {
            { navController.navigate(Screen.AddProduct.route) }
        }
        // Popping returns to whatever destination opened the list.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        ProductListScreen(
            viewModel = productViewModel,
            onNavigateToDetails = onProductClick,
            onNavigateToAddProduct = onAddClick,
            onBackClick = onBack
        )
    }
}
