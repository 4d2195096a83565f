/*
 * Connects the register screen's callbacks to navigation. A successful registration pops back to
 * whichever screen pushed register. The login link replaces register with login instead of
 * stacking another screen.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.auth.ui.RegisterScreen

class RegisterDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RegisterScreen(
            onRegisterSuccess = {
                navController.popBackStack()
            },
            onNavigateToLogin = {
                navController.navigate(Screen.Login.route) {
                    // Register is dropped inclusively, so pressing back from login does not reopen
                    // the half-filled registration form.
                    popUpTo(Screen.Register.route) {
                        inclusive = true
                    }
                    // Login is already under register, so it is reused rather than pushed again.
                    launchSingleTop = true
                }
            },
        )
    }
}
