/*
 * Describes the tabs of the bottom navigation bar. Each object binds a route taken from Screen, a
 * string resource for its label and a Material icon. Routes are read from Screen rather than
 * written as literals, so a tab and its destination screen share one route string.
 */
package store.baniyas.core.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.ui.graphics.vector.ImageVector
import store.baniyas.R

/**
 * Sealed, so a when over a tab can cover these five objects exhaustively without an else branch.
 */
sealed class BottomNavItem(
    val route: String,
    val titleRes: Int,
    val icon: ImageVector,
) {
    object Products : BottomNavItem(
        route = Screen.Products.route,
        titleRes = R.string.nav_products,
        icon = Icons.Default.ShoppingBag,
    )

    object Categories : BottomNavItem(
        route = Screen.Categories.route,
        titleRes = R.string.nav_categories,
        icon = Icons.Default.Category,
    )

    object Home : BottomNavItem(
        route = Screen.Home.route,
        titleRes = R.string.nav_home,
        icon = Icons.Default.Home,
    )

    /**
     * This tab's route is Screen.AiChat's, though the object itself is named AiAssistant.
     */
    object AiAssistant : BottomNavItem(
        route = Screen.AiChat.route,
        titleRes = R.string.nav_ai_assistant,
        icon = Icons.Default.Chat,
    )

    object Khata : BottomNavItem(
        route = Screen.Khata.route,
        titleRes = R.string.nav_khata,
        icon = Icons.Default.List,
    )
}
