/*
 * Builds the content for the home destination, wiring each HomeScreen callback to a navigate call
 * with one Screen route, so every tap pushes a new destination above home.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.home.ui.HomeScreen

/**
 * No view model is created here; HomeScreen receives only callbacks. The route names do not always
 * match the callback names: onMyStoreClick opens Khata, onPlansClick opens Subscription and
 * onAiClick opens AiChat.
 */
@Suppress("FunctionName")
internal fun HomeRouteContent(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeScreen(
        onProductsClick = {
            navController.navigate(Screen.Products.route)
        },
        onCategoriesClick = {
            navController.navigate(Screen.Categories.route)
        },
        onAiClick = {
            navController.navigate(Screen.AiChat.route)
        },
        onPlansClick = {
            navController.navigate(Screen.Subscription.route)
        },
        onShortageClick = {
            navController.navigate(Screen.Shortage.route)
        },
        onProfileClick = {
            navController.navigate(Screen.Profile.route)
        },
        onMyStoreClick = {
            navController.navigate(Screen.Khata.route)
        }
    )
}
