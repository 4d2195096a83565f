/*
 * Shows the add-category screen with the same CategoryViewModel instance as the categories list,
 * taken from that route's back stack entry, and pops the back stack when the screen asks to go
 * back.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.categories.ui.screens.AddCategoryScreen
import store.baniyas.features.categories.viewmodel.CategoryViewModel

internal class AddCategoryDestination(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Get the parent CategoryViewModel from the Categories screen
        val parentEntry = remember(backStackEntry) {
            // Throws if the Categories route is not on the back stack, so this screen must be
            // opened from the list.
            navController.getBackStackEntry(Screen.Categories.route)
        }
        val categoryViewModel: CategoryViewModel = hiltViewModel(parentEntry)
        AddCategoryScreen(viewModel = categoryViewModel, onBack = { navController.popBackStack() })
    }
}
