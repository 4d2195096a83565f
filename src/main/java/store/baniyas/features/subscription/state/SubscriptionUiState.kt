package store.baniyas.features.subscription.state

import store.baniyas.features.subscription.model.PaymentHistory
import store.baniyas.features.subscription.model.Subscription

/**
 * Subscription, payment and history each keep their own loading and error fields. An empty
 * paymentHistory alone can't tell "not loaded yet" from "no payments", so check isHistoryLoading
 * and historyErrorMessage too.
 */
data class SubscriptionUiState(
    val subscription: Subscription? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    /** True while a payment is in progress. */
    val isPaymentProcessing: Boolean = false,
    /** Id of the created payment order, if any. */
    val paymentOrderId: String? = null,
    /** Error message of the last payment attempt. */
    val paymentErrorMessage: String? = null,
    /** Payment history entries. */
    val paymentHistory: List<PaymentHistory> = emptyList(),
    /** True while payment history is being loaded. */
    val isHistoryLoading: Boolean = false,
    /** Error message from the last history fetch attempt. */
    val historyErrorMessage: String? = null,
    /** True while the history list is being refreshed. */
    val isHistoryRefreshing: Boolean = false,
)
