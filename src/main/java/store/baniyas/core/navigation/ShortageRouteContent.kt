/*
 * Builds the content for the shortage destination: a ShortageViewModel from Hilt drives
 * ShortageListScreen, and its back action pops the back stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.shortage.ui.screens.ShortageListScreen
import store.baniyas.features.shortage.viewmodel.ShortageViewModel

/**
 * hiltViewModel() is called with no argument, so it uses the current view model store owner,
 * unlike the edit-category route, which passes the categories entry.
 */
@Suppress("FunctionName")
internal fun ShortageRouteContent(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val viewModel: ShortageViewModel = hiltViewModel()
    ShortageListScreen(
        viewModel = viewModel,
        onBackClick = {
            navController.popBackStack()
        }
    )
}
