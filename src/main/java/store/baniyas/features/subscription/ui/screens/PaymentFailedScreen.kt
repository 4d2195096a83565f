package store.baniyas.features.subscription.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.subscription.state.SubscriptionEvent
import store.baniyas.features.subscription.viewmodel.SubscriptionViewModel

@Composable
fun PaymentFailedScreen(
    viewModel: SubscriptionViewModel,
    onBack: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    // The error is cleared on leaving, so the plans screen does not show it again.
    val backToPlans = {
        viewModel.onEvent(SubscriptionEvent.DismissPaymentError)
        onBack()
    }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.payment_failed_title), onBackClick = backToPlans) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(MaterialTheme.spacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.medium, Alignment.CenterVertically)
        ) {
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
                modifier = Modifier.size(96.dp)
            )
            Text(
                text = stringResource(R.string.payment_failed_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.payment_failed_message),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            state.paymentErrorMessage?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center
                )
            }
            AppButton(
                text = stringResource(R.string.payment_failed_back),
                onClick = backToPlans,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
