/*
 * Drives the subscription screen: it loads the current subscription and payment history, starts
 * paid orders, and reacts to payment results. Persistent screen data lives in one StateFlow of
 * SubscriptionUiState, while one-off effects (toasts, navigation, launching Razorpay) go out on a
 * separate SharedFlow. Every entry point funnels through onEvent, which dispatches to private
 * methods that each launch a coroutine in viewModelScope and fold repository NetworkResult values
 * into the state. A purchase runs in order: initiatePayment creates an order and emits
 * LaunchRazorpay; the result returns through PaymentResultTracker; the collector in init turns it
 * into VerifyPayment, PaymentCancelled or PaymentFailed.
 */
package store.baniyas.features.subscription.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.payment.PaymentResultEvent
import store.baniyas.core.payment.PaymentResultTracker
import store.baniyas.features.subscription.repository.SubscriptionRepository
import store.baniyas.features.subscription.state.SubscriptionAction
import store.baniyas.features.subscription.state.SubscriptionEvent
import store.baniyas.features.subscription.state.SubscriptionUiState

@HiltViewModel
class SubscriptionViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    // Subscription details state
    private val _uiState = MutableStateFlow(SubscriptionUiState())
    val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    // Payment trigger flow (for launching actions like Toast, navigation, and opening Razorpay UI)
    private val _actions = MutableSharedFlow<SubscriptionAction>()
    /**
     * Built with no replay and no extra buffer, so an action emitted while nothing is collecting
     * is dropped rather than queued; with a collector, emit suspends until that collector takes
     * it.
     */
    val actions: SharedFlow<SubscriptionAction> = _actions.asSharedFlow()

    /**
     * The two initial fetches are launched before either listener, so the first state changes come
     * from loading rather than from network or payment events.
     */
    init {
        // Fetch initial data
        onEvent(SubscriptionEvent.FetchSubscription(forceRefresh = false))
        onEvent(SubscriptionEvent.FetchPaymentHistory(forceRefresh = false))

        // Watch network status for offline reconnection
        viewModelScope.launch {
            // Holds whether the previous emission was offline; the very first emission counts as
            // "was online", so an online start triggers no retry.
            var wasOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && wasOffline) {
                    val state = _uiState.value
                    // Only the sections that currently show an error are retried, so a reconnect
                    // does not reload data that loaded fine.
                    if (state.errorMessage != null) {
                        onEvent(SubscriptionEvent.FetchSubscription(forceRefresh = true))
                    }
                    if (state.historyErrorMessage != null) {
                        onEvent(SubscriptionEvent.FetchPaymentHistory(forceRefresh = true))
                    }
                }
                // Assigned after the check so the check above always compares against the previous
                // emission, not the current one.
                wasOffline = !isOnline
            }
        }

        // Listen to Razorpay tracker flow
        viewModelScope.launch {
            // The tracker is referenced directly rather than injected, so results reach this
            // collector only while viewModelScope is active.
            PaymentResultTracker.paymentResult.collect { event ->
                when (event) {
                    is PaymentResultEvent.Success -> {
                        // Verify signature with local orderId and Razorpay parameters
                        val orderId = event.paymentData.orderId ?: _uiState.value.paymentOrderId ?: ""
                        onEvent(
                            SubscriptionEvent.VerifyPayment(
                                orderId = orderId,
                                paymentId = event.razorpayPaymentId,
                                signature = event.paymentData.signature ?: ""
                            )
                        )
                    }
                    is PaymentResultEvent.Error -> {
                        // For example, code 2 with response "User pressed Back" matches the
                        // case-insensitive "back" check and is treated as a cancellation, not a
                        // failure.
                        if (event.code == 0 || event.response.contains("back", ignoreCase = true)) {
                            // Code 0 or a back press counts as a cancellation
                            onEvent(SubscriptionEvent.PaymentCancelled)
                        } else {
                            // Other payment error
                            onEvent(SubscriptionEvent.PaymentFailed(event.response))
                        }
                    }
                }
            }
        }
    }

    /**
     * Single dispatcher used by the UI and internally; several branches update state
     * synchronously, then launch a coroutine only for the emissions, because emit can suspend.
     */
    fun onEvent(event: SubscriptionEvent) {
        when (event) {
            is SubscriptionEvent.FetchSubscription -> fetchSubscription(event.forceRefresh)
            is SubscriptionEvent.InitiatePayment -> initiatePayment(event.planType)
            is SubscriptionEvent.VerifyPayment -> verifyPayment(event.orderId, event.paymentId, event.signature)
            is SubscriptionEvent.PaymentFailed -> {
                _uiState.update { it.copy(isPaymentProcessing = false, paymentErrorMessage = event.errorMessage) }
                viewModelScope.launch {
                    // Emitted in this order, so a collector sees the navigation before the toast.
                    _actions.emit(SubscriptionAction.NavigateToFailed)
                    _actions.emit(SubscriptionAction.ShowToast("Payment Failed: ${event.errorMessage}"))
                }
            }
            is SubscriptionEvent.PaymentCancelled -> {
                _uiState.update {
                    it.copy(
                        isPaymentProcessing = false,
                        paymentErrorMessage = "Payment Cancelled by user"
                    )
                }
                viewModelScope.launch {
                    _actions.emit(SubscriptionAction.ShowToast("Payment Cancelled"))
                }
            }
            is SubscriptionEvent.FetchPaymentHistory -> fetchPaymentHistory(event.forceRefresh)
            is SubscriptionEvent.DismissPaymentError -> {
                _uiState.update { it.copy(paymentErrorMessage = null) }
            }
        }
    }

    /**
     * Each call launches its own collector with no cancellation of an earlier one, so overlapping
     * fetches can both write and the last result applied wins.
     */
    private fun fetchSubscription(forceRefresh: Boolean) {
        viewModelScope.launch {
            // Clearing errorMessage here means the reconnect watcher will not retry again while
            // this fetch is in flight.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // Every result the repository flow emits replaces the subscription or error; isLoading
            // is cleared on whichever result arrives.
            subscriptionRepository.getCurrentSubscription(forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                subscription = result.data
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = result.exception.message ?: "Failed to load subscription details"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other entry points, this guards against re-entry: a second call while
     * isPaymentProcessing is true returns without creating another order.
     */
    private fun initiatePayment(planType: String) {
        if (_uiState.value.isPaymentProcessing) return
        // Clearing paymentOrderId stops a stale order id from an earlier attempt being used by the
        // fallback in the payment listener.
        _uiState.update { it.copy(isPaymentProcessing = true, paymentOrderId = null, paymentErrorMessage = null) }

        viewModelScope.launch {
            subscriptionRepository.createOrder(planType).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The order id is stored before LaunchRazorpay is emitted, so it is
                        // available when the payment result comes back. isPaymentProcessing stays
                        // true until that result is verified, cancelled or failed.
                        _uiState.update { it.copy(paymentOrderId = result.data.orderId) }
                        _actions.emit(
                            SubscriptionAction.LaunchRazorpay(
                                key = result.data.key,
                                orderId = result.data.orderId,
                                amount = result.data.amount,
                                currency = result.data.currency
                            )
                        )
                    }
                    is NetworkResult.Error -> {
                        val message = result.exception.message ?: "Order creation failed"
                        _uiState.update {
                            it.copy(
                                isPaymentProcessing = false,
                                paymentErrorMessage = message
                            )
                        }
                        _actions.emit(SubscriptionAction.ShowToast(message))
                    }
                }
            }
        }
    }

    /**
     * No processing check here; each call sends a verification request even if one is already
     * running.
     */
    private fun verifyPayment(orderId: String, paymentId: String, signature: String) {
        viewModelScope.launch {
            subscriptionRepository.verifyPayment(orderId, paymentId, signature).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The processing flag is cleared first, then both refreshes are launched
                        // with forceRefresh set, so the history shows its refreshing indicator
                        // rather than the initial loading one.
                        _uiState.update { it.copy(isPaymentProcessing = false) }
                        // Refresh subscription details
                        onEvent(SubscriptionEvent.FetchSubscription(forceRefresh = true))
                        onEvent(SubscriptionEvent.FetchPaymentHistory(forceRefresh = true))
                        // Navigation is emitted before the toast, matching the failure paths.
                        _actions.emit(SubscriptionAction.NavigateToSuccess)
                        _actions.emit(SubscriptionAction.ShowToast("Payment successful and verified!"))
                    }
                    is NetworkResult.Error -> {
                        val errorMsg = result.exception.message ?: "Payment verification failed"
                        _uiState.update {
                            it.copy(
                                isPaymentProcessing = false,
                                paymentErrorMessage = errorMsg
                            )
                        }
                        _actions.emit(SubscriptionAction.NavigateToFailed)
                        _actions.emit(SubscriptionAction.ShowToast(errorMsg))
                    }
                }
            }
        }
    }

    /**
     * forceRefresh only decides which indicator is shown; getPaymentHistory takes no argument, so
     * the same request is made in both cases.
     */
    private fun fetchPaymentHistory(forceRefresh: Boolean) {
        viewModelScope.launch {
            if (forceRefresh) {
                _uiState.update { it.copy(isHistoryRefreshing = true, historyErrorMessage = null) }
            } else {
                _uiState.update { it.copy(isHistoryLoading = true, historyErrorMessage = null) }
            }

            subscriptionRepository.getPaymentHistory().collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                isHistoryLoading = false,
                                isHistoryRefreshing = false,
                                paymentHistory = result.data
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        // On error, paymentHistory keeps its previous value and only the flags and
                        // the message change.
                        _uiState.update {
                            it.copy(
                                isHistoryLoading = false,
                                isHistoryRefreshing = false,
                                historyErrorMessage = result.exception.message ?: "Failed to load payment history"
                            )
                        }
                    }
                }
            }
        }
    }
}
