/*
 * Shows subscription details as a navigation destination, sharing the ProfileViewModel kept on the
 * "main" entry and routing the upgrade action to the Subscription route.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.profile.ui.screens.SubscriptionDetailsScreen
import store.baniyas.features.profile.viewmodel.ProfileViewModel

internal class SubscriptionDetailsDestination(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		// The view model is scoped to the "main" entry so profile screens share it.
		val parentEntry = remember(backStackEntry) {
			// The lookup is keyed on this entry, so it runs again only when the destination gets a
			// new back stack entry.
			navController.getBackStackEntry("main")
		}
		val profileViewModel: ProfileViewModel = hiltViewModel(parentEntry)

		// Upgrading pushes Subscription on top and leaves the details screen underneath to return
		// to, while back pops this screen.
		SubscriptionDetailsScreen(
			viewModel = profileViewModel,
			onUpgradeClick = { navController.navigate(Screen.Subscription.route) },
			onBackClick = { navController.popBackStack() },
		)
	}
}
