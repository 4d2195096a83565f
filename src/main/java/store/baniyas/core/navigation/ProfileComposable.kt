/*
 * Shows the profile screen with a ProfileViewModel shared through the "main" graph's back stack
 * entry, and maps its six callbacks to navigation. Logout moves to "auth" and clears the "main"
 * graph from the stack. The other actions either push a fixed Screen route on top of this one or
 * pop back.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.profile.ui.screens.ProfileScreen
import store.baniyas.features.profile.viewmodel.ProfileViewModel

internal class ProfileComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Share the view model scoped to the "main" graph's back stack entry
        val parentEntry = remember(backStackEntry) { navController.getBackStackEntry("main") }
        val profileViewModel: ProfileViewModel = hiltViewModel(parentEntry)
        
        val onLogout = remember(navController) {
            {
                navController.navigate("auth") {
                    // Inclusive removes "main" itself and everything above it, so pressing back
                    // from the auth flow cannot return to the profile.
                    popUpTo("main") { inclusive = true }
                }
            }
        }
        // Each of these routes is pushed above the profile, so backing out of them lands here
        // again.
        val onEditProfile = remember(navController) { { navController.navigate(Screen.EditProfile.route) } }
        val onSubscriptionDetails = remember(navController) { { navController.navigate(Screen.SubscriptionDetails.route) } }
        val onSettings = remember(navController) { { navController.navigate(Screen.Settings.route) } }
        val onPaymentHistory = remember(navController) { { navController.navigate(Screen.PaymentHistory.route) } }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        ProfileScreen(
            viewModel = profileViewModel,
            onLogout = onLogout,
            onEditProfile = onEditProfile,
            onSubscriptionDetails = onSubscriptionDetails,
            onSettings = onSettings,
            onPaymentHistory = onPaymentHistory,
            onBack = onBack
        )
    }
}
