/*
 * Holds one read-only snapshot of the profile screen, covering the user, the subscription and the
 * payment history, each with its own loading flag and error text. It also holds update progress
 * and the theme and notification toggles. New states come from copy, and the defaults describe an
 * idle, empty screen with notifications on.
 */
package store.baniyas.features.profile.state

import store.baniyas.domain.model.User
import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription

data class ProfileUiState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isUpdating: Boolean = false,
    val isUpdateSuccess: Boolean = false,
    val updateError: String? = null,
    val subscription: Subscription? = null,
    val isSubscriptionLoading: Boolean = false,
    val subErrorMessage: String? = null,
    val paymentHistory: List<PaymentHistory> = emptyList(),
    val isPaymentLoading: Boolean = false,
    val paymentErrorMessage: String? = null,
    val isPaymentRefreshing: Boolean = false,
    val isDarkMode: Boolean = false,
    val isNotificationsEnabled: Boolean = true
)
