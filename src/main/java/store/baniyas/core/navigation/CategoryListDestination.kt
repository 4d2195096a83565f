/*
 * Shows the category list with a CategoryViewModel scoped to its own back stack entry and maps the
 * list's callbacks to navigation: add opens the AddCategory route, edit builds a per-category edit
 * route, and back pops the stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.categories.ui.screens.CategoryListScreen
import store.baniyas.features.categories.viewmodel.CategoryViewModel

internal class CategoryListDestination(private val navController: NavHostController) {

    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // CategoryViewModel scoped to the current ViewModelStoreOwner
        val categoryViewModel: CategoryViewModel = hiltViewModel()
        // AddCategoryDestination looks this view model up through the Categories route entry, so
        // the two screens share it only if this screen is that entry; for id 7, edit navigates to
        // categories/7/edit.
        CategoryListScreen(
            viewModel = categoryViewModel,
            onNavigateToAddCategory = { navController.navigate(Screen.AddCategory.route) },
            onNavigateToEditCategory = { categoryId -> navController.navigate("categories/$categoryId/edit") },
            onBackClick = { navController.popBackStack() },
        )
    }
}
