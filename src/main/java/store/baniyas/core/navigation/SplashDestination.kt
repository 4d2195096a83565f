/*
 * Moves away from the splash screen to either the auth or the main graph. In both cases it removes
 * splash from the back stack, so pressing back never lands on it again.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.auth.ui.SplashScreen

class SplashDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry){
        SplashScreen(
            onNavigateToAuth = {
                navController.navigate("auth") {
                    // An inclusive pop removes the splash entry itself, not just the entries above
                    // it.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            },
            onNavigateToMain = {
                navController.navigate("main") {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            }
        )
    }
}
