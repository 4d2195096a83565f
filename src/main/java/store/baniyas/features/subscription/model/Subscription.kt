package store.baniyas.features.subscription.model

/**
 * [Subscription] represents a subscription and its current state.
 */
data class Subscription(
    val type: String,
    val status: SubscriptionStatus,
    val planType: String?,
    val amount: Double,
    val currency: String,
    val startDate: String?,
    val endDate: String?,
    val trialDaysRemaining: Int
)
