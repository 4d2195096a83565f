/*
 * Shows the user's current plan and the plans on sale, and starts a purchase by sending
 * InitiatePayment with the plan type. The view model answers through its actions flow. This screen
 * opens a Razorpay Checkout on MainActivity for LaunchRazorpay, maps the navigate actions to the
 * success and failed callbacks, and shows toasts. The uiState decides between a loading view, an
 * error view and the plan list, and a payment error can be dismissed inline.
 */
package store.baniyas.features.subscription.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.razorpay.Checkout
import org.json.JSONObject
import store.baniyas.MainActivity
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.subscription.model.Subscription
import store.baniyas.features.subscription.model.SubscriptionStatus
import store.baniyas.features.subscription.state.SubscriptionAction
import store.baniyas.features.subscription.state.SubscriptionEvent
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

/** The plans the server sells (no endpoint lists them): plan type, name and price. */
private val plans = listOf(
    Triple("MONTHLY", R.string.subscription_plan_monthly, R.string.subscription_price_monthly),
    Triple("YEARLY", R.string.subscription_plan_yearly, R.string.subscription_price_yearly),
)

/**
 * History, success, failure and back are all left to the caller; the screen itself only sends
 * events and reacts to actions.
 */
@Composable
fun SubscriptionScreen(
    viewModel: SubscriptionViewModel,
    onPaymentHistory: () -> Unit,
    onPaymentSuccess: () -> Unit,
    onPaymentFailed: () -> Unit,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Read during composition because stringResource cannot be called inside the effect's
    // coroutine; the value is captured for the checkout options.
    val appName = stringResource(R.string.app_name)

    // Keyed on Unit, so collection starts once when the screen enters composition and runs until
    // it leaves; recompositions do not restart it.
    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is SubscriptionAction.LaunchRazorpay -> {
                    // Checkout reports its result to MainActivity, which relays it to the view model.
                    val options = JSONObject().apply {
                        // The key goes both into the options and to setKeyID on the Checkout
                        // below.
                        put("key", action.key)
                        // Amount and currency are passed exactly as the action carries them, with
                        // no conversion here.
                        put("amount", action.amount)
                        put("currency", action.currency)
                        put("order_id", action.orderId)
                        put("name", appName)
                    }
                    // The cast succeeds only when the composition's context is a MainActivity,
                    // which is then the activity that receives the checkout result.
                    Checkout().apply { setKeyID(action.key) }.open(context as MainActivity, options)
                }
                is SubscriptionAction.NavigateToSuccess -> onPaymentSuccess()
                is SubscriptionAction.NavigateToFailed -> onPaymentFailed()
                is SubscriptionAction.ShowToast -> {
                    Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_subscription_title), onBackClick = onBack) }
    ) { padding ->
        when {
            // The spinner replaces the screen only before any subscription has loaded; a reload
            // while a subscription is held keeps the plans visible.
            state.isLoading && state.subscription == null -> LoadingComponent(Modifier.padding(padding))
            // Errors follow the same rule: they fill the screen only when there is no
            // subscription. The elvis only satisfies the type, since this branch needs a non-null
            // message.
            state.errorMessage != null && state.subscription == null -> ErrorState(
                message = state.errorMessage ?: "",
                onRetry = { viewModel.onEvent(SubscriptionEvent.FetchSubscription(true)) },
                modifier = Modifier.padding(padding)
            )
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(MaterialTheme.spacing.medium),
                verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium)
            ) {
                // With no subscription, no error and no loading, the plans still show, just
                // without this card.
                state.subscription?.let { CurrentPlanCard(it) }

                Text(
                    text = stringResource(R.string.subscription_choose_plan),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // One card per entry of plans; the destructured plan type string is what
                // InitiatePayment sends.
                plans.forEach { (planType, nameRes, priceRes) ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.padding(MaterialTheme.spacing.medium),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = stringResource(nameRes),
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(text = stringResource(priceRes), style = MaterialTheme.typography.bodyLarge)
                            }
                            // Every plan's button reads the same isPaymentProcessing flag, so
                            // while one payment is in progress both buttons show their loading
                            // state.
                            AppButton(
                                text = stringResource(R.string.subscription_subscribe),
                                onClick = { viewModel.onEvent(SubscriptionEvent.InitiatePayment(planType)) },
                                isLoading = state.isPaymentProcessing
                            )
                        }
                    }
                }

                // The payment error stays in state until it is dismissed here or cleared by
                // leaving the failed screen.
                state.paymentErrorMessage?.let { message ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f)
                        )
                        TextButton(onClick = { viewModel.onEvent(SubscriptionEvent.DismissPaymentError) }) {
                            Text(stringResource(R.string.subscription_dismiss))
                        }
                    }
                }

                OutlinedButton(onClick = onPaymentHistory, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.payment_history_title))
                }
            }
        }
    }
}

/**
 * Summarises the loaded subscription: plan, status, trial days while in trial, and the end date
 * when one is set.
 */
@Composable
private fun CurrentPlanCard(subscription: Subscription) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(MaterialTheme.spacing.medium),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.extraSmall)
        ) {
            Text(
                text = stringResource(R.string.subscription_current_plan),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // planType is preferred, and type is used when planType is null.
            Text(
                text = subscription.planType ?: subscription.type,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // status.name is the enum constant's name, shown untranslated inside the formatted
            // string.
            Text(text = stringResource(R.string.subscription_status, subscription.status.name))
            // Trial days appear only in TRIAL status, as the label, a colon and the number; with 5
            // days left it reads label: 5.
            if (subscription.status == SubscriptionStatus.TRIAL) {
                Text(
                    text = stringResource(R.string.dashboard_trial_days_left) + ": " + subscription.trialDaysRemaining,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // Only the part before the first T is shown, which drops a time of day from a
            // date-time string; a value with no T is shown whole.
            subscription.endDate?.let {
                Text(
                    text = stringResource(R.string.subscription_valid_until, it.substringBefore("T")),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
