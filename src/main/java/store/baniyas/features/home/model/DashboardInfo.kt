/*
 * Carries dashboard counts, subscription details, the user name and two balance totals that
 * default to zero when omitted.
 */
package store.baniyas.features.home.model

data class DashboardInfo(
    val totalProducts: Int,
    val totalCategories: Int,
    val subscriptionStatus: String,
    val subscriptionPlan: String,
    val trialDaysRemaining: Int,
    val userName: String,
    val totalLenaHai: Double = 0.0,
    val totalDenaHai: Double = 0.0
)
