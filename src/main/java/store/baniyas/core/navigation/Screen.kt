/*
 * Defines every navigation destination as a singleton object in one sealed class, each holding the
 * route string it is registered and navigated under. Segments in braces, such as {productId}, are
 * placeholders that a caller replaces with a real value when building a route. Because the class
 * is sealed, a `when` over Screen can be exhaustive.
 */
package store.baniyas.core.navigation

/**
 * Routes are matched by their exact text, so renaming a route or a placeholder breaks every caller
 * that builds or reads that path.
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    object Products : Screen("products")
    object AddProduct : Screen("products/add")
    object EditProduct : Screen("products/{productId}/edit")
    object Categories : Screen("categories")
    object AddCategory : Screen("categories/add")
    object EditCategory : Screen("categories/{categoryId}/edit")
    object Shortage : Screen("shortage")
    object ProductDetails : Screen("products/{productId}")
    object Khata : Screen("khata")
    object PartyDetails : Screen("khata/parties/{partyId}")
    object TransactionDetails : Screen("khata/transactions/{transactionId}")
    /**
     * Needs two placeholders, partyId and then txType, and both must be substituted before
     * navigating.
     */
    object AddTransaction : Screen("khata/parties/{partyId}/transactions/add/{txType}")
    object AiChat : Screen("ai_chat")
    
    // Subscription flows
    object Subscription : Screen("subscription")
    object PaymentSuccess : Screen("payments/success")
    object PaymentFailed : Screen("payments/failed")
    object PaymentHistory : Screen("payments/history")
    
    // Shop Profile flows
    object Profile : Screen("profile")
    object EditProfile : Screen("profile/edit")
    object Settings : Screen("profile/settings")
    object About : Screen("profile/about")
    object SubscriptionDetails : Screen("profile/subscription_details")
}
