/*
 * Hosts the profile editing screen in the navigation graph. It looks up the "main" entry once per
 * back stack entry, gets the shared ProfileViewModel from that entry, and wires back navigation to
 * popping the stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.profile.ui.screens.EditProfileScreen
import store.baniyas.features.profile.viewmodel.ProfileViewModel

internal class EditProfileDestination(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		// The view model is scoped to the "main" entry so profile screens share it.
		val parentEntry = remember(backStackEntry) {
			navController.getBackStackEntry("main")
		}
		// Hilt creates the view model on first request and returns the same instance while "main"
		// stays on the back stack.
		val profileViewModel: ProfileViewModel = hiltViewModel(parentEntry)

		EditProfileScreen(
			viewModel = profileViewModel,
			onBackClick = { navController.popBackStack() },
		)
	}
}
