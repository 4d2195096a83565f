/*
 * Commands for the UI to carry out: open Razorpay checkout with the given key, order, amount and
 * currency, go to success or failure, or show a toast.
 */
package store.baniyas.features.subscription.state

sealed class SubscriptionAction {
    data class LaunchRazorpay(
        val key: String,
        val orderId: String,
        val amount: Long,
        val currency: String,
    ) : SubscriptionAction()

    object NavigateToSuccess : SubscriptionAction()

    object NavigateToFailed : SubscriptionAction()

    data class ShowToast(val message: String) : SubscriptionAction()
}
