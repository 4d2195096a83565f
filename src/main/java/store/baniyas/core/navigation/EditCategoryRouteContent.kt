/*
 * Builds the content for the edit-category destination. It reads the categoryId argument, finds
 * the back stack entry of the categories route and takes the CategoryViewModel from that entry. It
 * then shows EditCategoryScreen with both values.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.categories.ui.screens.EditCategoryScreen
import store.baniyas.features.categories.viewmodel.CategoryViewModel

/**
 * If the entry carries no categoryId string, the lambda returns before composing anything, so the
 * destination stays empty.
 */
@Suppress("FunctionName")
internal fun EditCategoryRouteContent(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = content@{ backStackEntry ->
    val categoryId = backStackEntry.arguments?.getString("categoryId") ?: return@content
    // The view model is scoped to the categories destination so both screens share it.
    val parentEntry = remember(backStackEntry) {
        // Keyed on backStackEntry, so the lookup runs once per entry; getBackStackEntry throws
        // when the categories route is not on the back stack.
        navController.getBackStackEntry(Screen.Categories.route)
    }
    val viewModel: CategoryViewModel = hiltViewModel(parentEntry)
    // Popping removes only this entry, leaving the categories entry and the view model it owns in
    // place.
    EditCategoryScreen(
        categoryId = categoryId,
        viewModel = viewModel,
        onBackClick = {
            navController.popBackStack()
        }
    )
}
