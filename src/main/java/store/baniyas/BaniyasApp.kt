/*
 * Builds the app's root screen: one Scaffold whose bottom bar, snackbar host and NavHost share a
 * single NavHostController. The root graph holds the splash screen plus two nested graphs, "auth"
 * (login, register) and "main" (home and every feature screen). Two LaunchedEffects collect for as
 * long as BaniyasApp is composed: one turns session events into navigation, the other shows
 * app-wide snackbar messages. The bottom bar reads the current back stack entry, so it appears
 * only when the current route equals one of the five tab routes. Each destination is built with
 * the shared navController, and its content gets the back stack entry.
 */
package store.baniyas

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import store.baniyas.core.navigation.AboutDestination
import store.baniyas.core.navigation.AddCategoryDestination
import store.baniyas.core.navigation.AddProductDestination
import store.baniyas.core.navigation.AddTransactionDestination
import store.baniyas.core.navigation.BottomNavItem
import store.baniyas.core.navigation.CategoryListDestination
import store.baniyas.core.navigation.ChatRouteContent
import store.baniyas.core.navigation.EditCategoryRouteContent
import store.baniyas.core.navigation.EditProductDestination
import store.baniyas.core.navigation.EditProfileDestination
import store.baniyas.core.navigation.HomeRouteContent
import store.baniyas.core.navigation.KhataDestination
import store.baniyas.core.navigation.LoginDestination
import store.baniyas.core.navigation.PartyDetailsDestination
import store.baniyas.core.navigation.PaymentFailedComposable
import store.baniyas.core.navigation.PaymentHistoryComposable
import store.baniyas.core.navigation.PaymentSuccessComposable
import store.baniyas.core.navigation.ProductDetailsDestination
import store.baniyas.core.navigation.ProductListComposable
import store.baniyas.core.navigation.ProfileComposable
import store.baniyas.core.navigation.RegisterDestination
import store.baniyas.core.navigation.RootViewModel
import store.baniyas.core.navigation.Screen
import store.baniyas.core.navigation.SessionEventCollector
import store.baniyas.core.navigation.SettingsDestination
import store.baniyas.core.navigation.ShortageRouteContent
import store.baniyas.core.navigation.SnackbarMessageCollector
import store.baniyas.core.navigation.SplashDestination
import store.baniyas.core.navigation.SubscriptionComposable
import store.baniyas.core.navigation.SubscriptionDetailsDestination
import store.baniyas.core.navigation.TransactionDetailsComposable
import store.baniyas.core.ui.components.SnackbarManager

/** Graph routes; SplashDestination, LoginDestination, ProfileComposable and others navigate by the same strings. */
private const val AUTH_GRAPH = "auth"
/**
 * Route of the nested graph whose start is Home, so navigating to "main" opens Home.
 */
private const val MAIN_GRAPH = "main"

/** Tabs in the order they are declared in BottomNavItem. */
private val bottomNavItems = listOf(
    BottomNavItem.Products,
    BottomNavItem.Categories,
    BottomNavItem.Home,
    BottomNavItem.AiAssistant,
    BottomNavItem.Khata,
)

/**
 * App shell: one Scaffold holding the app-wide snackbar host, the bottom bar (shown only on the
 * tab routes) and the NavHost. The NavHost is built without a route, so its root graph has id 0
 * and SessionEventCollector's popUpTo(0) clears the whole stack.
 */
@Composable
fun BaniyasApp() {
    // The same controller survives recomposition; it is also the key of the session effect, so
    // that collector restarts only if the controller changes.
    val navController = rememberNavController()
    // Remembered so snackbars keep one host across recompositions; it keys the snackbar effect
    // below.
    val snackbarHostState = remember { SnackbarHostState() }
    // The activity is the owner here, so this is the same instance MainActivity reads the theme
    // from.
    val rootViewModel: RootViewModel = hiltViewModel()

    // Session expiry: snackbar, then back to auth with an empty stack.
    // The bus is fed from OkHttp's threads; navigation must run on the main thread.
    LaunchedEffect(navController) {
        // The collect inside never returns on its own, so this block runs until BaniyasApp leaves
        // composition and the effect is cancelled.
        withContext(Dispatchers.Main) {
            // Each event goes to a collector bound to this navController, which is why the effect
            // is keyed on it.
            rootViewModel.sessionEvents.collect(SessionEventCollector(navController))
        }
    }

    // App-wide snackbars, shown one at a time.
    LaunchedEffect(snackbarHostState) {
        // Suspends for the life of the effect; leaving composition cancels it.
        SnackbarManager.messages.collect(SnackbarMessageCollector(snackbarHostState))
    }

    // Observed as state, so every navigation recomposes this function and the bottom bar is
    // re-checked.
    val currentEntry by navController.currentBackStackEntryAsState()
    // The destination's registered route string, not a filled-in path; it is null before the
    // NavHost sets its graph, and then no tab matches.
    val currentRoute = currentEntry?.destination?.route

    // innerPadding carries the bottom bar's height while the bar is shown and is zero otherwise,
    // since window insets are set to zero.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            if (bottomNavItems.any { it.route == currentRoute }) {
                // Not shown on splash, auth or detail screens, because their routes match no tab.
                BottomBar(navController = navController, currentRoute = currentRoute)
            }
        },
        // Screens handle their own system bar insets; only the bottom bar's height is applied
        // here.
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier
                .padding(innerPadding)
                .consumeWindowInsets(innerPadding)
        ) {
            // Splash sits at root level, next to the auth graph; it is the NavHost's start
            // destination.
            authRoutes(navController)

            // Every route below is a sibling inside this graph, so any of them can navigate to any
            // other by route.
            navigation(route = MAIN_GRAPH, startDestination = Screen.Home.route) {
                // Call order only groups the registrations; it does not change which screen opens
                // first, since Home is set as the start.
                homeRoutes(navController)
                productsRoutes(navController)
                categoriesRoutes(navController)
                shortageRoutes(navController)
                khataRoutes(navController)
                chatRoutes(navController)
                subscriptionRoutes(navController)
                profileRoutes(navController)
            }
        }
    }
}

/**
 * One item per bottomNavItems entry; an item is selected only when currentRoute equals its route
 * exactly.
 */
@Composable
private fun BottomBar(navController: NavHostController, currentRoute: String?) {
    NavigationBar {
        // List order is bar order: Products, Categories, Home, AiAssistant, Khata.
        bottomNavItems.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = {
                    navController.navigate(item.route) {
                        // Home is the start of the main graph; tabs above it are popped with
                        // their state saved, and restored when their tab is picked again.
                        popUpTo(Screen.Home.route) { saveState = true }
                        // Tapping the tab already on top does not push a second copy of it.
                        launchSingleTop = true
                        // Example: with Home, Products, ProductDetails on the stack, tapping
                        // Categories pops Products and ProductDetails, saving them, and pushes
                        // Categories; tapping Products then restores Products with ProductDetails
                        // on top.
                        restoreState = true
                    }
                },
                icon = { Icon(imageVector = item.icon, contentDescription = null) },
                label = { Text(stringResource(item.titleRes)) }
            )
        }
    }
}

// ── Auth: splash (root level) and the "auth" graph ──────────────────────────

private fun NavGraphBuilder.authRoutes(navController: NavHostController) {
    // Each destination object is built with the shared navController and rendered with the entry,
    // which carries the route's arguments.
    composable(Screen.Splash.route) { entry ->
        with(SplashDestination(navController)) { Content(entry) }
    }
    // Navigating to AUTH_GRAPH opens Login, the start of this graph.
    navigation(route = AUTH_GRAPH, startDestination = Screen.Login.route) {
        composable(Screen.Login.route) { entry ->
            with(LoginDestination(navController)) { Content(entry) }
        }
        // Register is Login's sibling, so moving between them stays inside the auth graph.
        composable(Screen.Register.route) { entry ->
            with(RegisterDestination(navController)) { Content(entry) }
        }
    }
}

// ── Home (start of the "main" graph) ────────────────────────────────────────

private fun NavGraphBuilder.homeRoutes(navController: NavHostController) {
    // HomeRouteContent returns the content lambda itself, so it is passed directly to composable.
    composable(Screen.Home.route, content = HomeRouteContent(navController))
}

// ── Products ────────────────────────────────────────────────────────────────

private fun NavGraphBuilder.productsRoutes(navController: NavHostController) {
    // Invoked with the composable's scope (this) as well as the entry.
    composable(Screen.Products.route) { entry ->
        ProductListComposable(navController)(this, entry)
    }
    // Same pattern as the product list, but invoked on the object inside with().
    composable(Screen.AddProduct.route) { entry ->
        with(AddProductDestination(navController)) { invoke(entry) }
    }
    composable(Screen.ProductDetails.route) { entry ->
        with(ProductDetailsDestination(navController)) { invoke(entry) }
    }
    composable(Screen.EditProduct.route) { entry ->
        with(EditProductDestination(navController)) { invoke(entry) }
    }
}

// ── Categories ──────────────────────────────────────────────────────────────

private fun NavGraphBuilder.categoriesRoutes(navController: NavHostController) {
    composable(Screen.Categories.route) { entry ->
        with(CategoryListDestination(navController)) { invoke(entry) }
    }
    composable(Screen.AddCategory.route) { entry ->
        with(AddCategoryDestination(navController)) { invoke(entry) }
    }
    // The content lambda comes ready-made from EditCategoryRouteContent, like Home's.
    composable(Screen.EditCategory.route, content = EditCategoryRouteContent(navController))
}

// ── Shortage ────────────────────────────────────────────────────────────────

private fun NavGraphBuilder.shortageRoutes(navController: NavHostController) {
    composable(Screen.Shortage.route, content = ShortageRouteContent(navController))
}

// ── Khata ───────────────────────────────────────────────────────────────────

private fun NavGraphBuilder.khataRoutes(navController: NavHostController) {
    // Khata is also a tab route, so the bottom bar shows here; its detail screens below do not
    // match any tab.
    composable(Screen.Khata.route) { entry ->
        KhataDestination(navController)(this, entry)
    }
    composable(Screen.PartyDetails.route) { entry ->
        PartyDetailsDestination(navController)(this, entry)
    }
    composable(Screen.AddTransaction.route) { entry ->
        AddTransactionDestination(navController)(this, entry)
    }
    composable(Screen.TransactionDetails.route) { entry ->
        TransactionDetailsComposable(navController)(this, entry)
    }
}

// ── AI chat ─────────────────────────────────────────────────────────────────

private fun NavGraphBuilder.chatRoutes(navController: NavHostController) {
    composable(Screen.AiChat.route, content = ChatRouteContent(navController))
}

// ── Subscription and payments ───────────────────────────────────────────────

private fun NavGraphBuilder.subscriptionRoutes(navController: NavHostController) {
    // Subscription and the payment result and history screens live together in the main graph.
    composable(Screen.Subscription.route) { entry ->
        SubscriptionComposable(navController)(this, entry)
    }
    composable(Screen.PaymentSuccess.route) { entry ->
        PaymentSuccessComposable(navController)(this, entry)
    }
    composable(Screen.PaymentFailed.route) { entry ->
        PaymentFailedComposable(navController)(this, entry)
    }
    composable(Screen.PaymentHistory.route) { entry ->
        PaymentHistoryComposable(navController)(this, entry)
    }
}

// ── Profile ─────────────────────────────────────────────────────────────────

private fun NavGraphBuilder.profileRoutes(navController: NavHostController) {
    // Profile and its sub-screens are registered in the main graph; none of them is a bottom bar
    // tab.
    composable(Screen.Profile.route) { entry ->
        ProfileComposable(navController)(this, entry)
    }
    composable(Screen.EditProfile.route) { entry ->
        EditProfileDestination(navController)(this, entry)
    }
    composable(Screen.Settings.route) { entry ->
        SettingsDestination(navController)(this, entry)
    }
    composable(Screen.About.route) { entry ->
        AboutDestination(navController)(this, entry)
    }
    composable(Screen.SubscriptionDetails.route) { entry ->
        SubscriptionDetailsDestination(navController)(this, entry)
    }
}
