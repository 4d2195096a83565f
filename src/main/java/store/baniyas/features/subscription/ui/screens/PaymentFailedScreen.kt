/*
 * Shows a failed payment in the shared PaymentResult layout, with the view model's payment error
 * text as the detail line. The top bar's back arrow and the single button run the same lambda, so
 * either way out dismisses the error before navigating.
 */
package store.baniyas.features.subscription.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.features.subscription.state.SubscriptionEvent
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

@Composable
fun PaymentFailedScreen(
    viewModel: SubscriptionViewModel,
    onBack: () -> Unit
) {
    // When paymentErrorMessage is null the detail line is hidden, because PaymentResult draws
    // detail only when it is non-null.
    val state by viewModel.uiState.collectAsState()
    // The error is cleared on leaving, so the plans screen does not show it again.
    val backToPlans = {
        viewModel.onEvent(SubscriptionEvent.DismissPaymentError)
        onBack()
    }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.payment_failed_title), onBackClick = backToPlans) }
    ) { padding ->
        PaymentResult(
            padding = padding,
            icon = Icons.Default.Error,
            tint = MaterialTheme.colorScheme.error,
            title = stringResource(R.string.payment_failed_title),
            message = stringResource(R.string.payment_failed_message),
            buttonText = stringResource(R.string.payment_failed_back),
            onButton = backToPlans,
            detail = state.paymentErrorMessage
        )
    }
}
