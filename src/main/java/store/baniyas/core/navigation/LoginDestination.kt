/*
 * Wires the login screen's callbacks to navigation. The register link pushes the register screen
 * on top of login. Reaching the main graph also clears the auth graph from the back stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.auth.ui.LoginScreen

class LoginDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        LoginScreen(
            onNavigateToRegister = {
                navController.navigate(Screen.Register.route)
            },
            onNavigateToMain = {
                navController.navigate("main") {
                    // Because the pop is inclusive, the auth entry itself is removed, so back from
                    // main cannot reopen login.
                    popUpTo("auth") {
                        inclusive = true
                    }
                }
            },
        )
    }
}
