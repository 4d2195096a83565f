/*
 * Shows the current subscription from the view model's state, asks for it once on entry, and
 * offers an upgrade button that hands control back to the caller. The body chooses between a
 * loader, an error with a forced-refresh retry, and the details card, and the first two are used
 * only while no subscription is held. The card shows plan, status, amount and the date part of the
 * start and end times, laid out with a private two-column row.
 */
package store.baniyas.features.profile.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.profile.state.ProfileEvent
import store.baniyas.features.profile.viewmodel.ProfileViewModel

/**
 * The current subscription and the button that opens the plans screen.
 */
@Composable
fun SubscriptionDetailsScreen(
    viewModel: ProfileViewModel,
    onUpgradeClick: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This screen is driven by the subscription fields, isSubscriptionLoading and subErrorMessage,
    // not by the profile's isLoading or errorMessage.
    val state by viewModel.uiState.collectAsState()
    val spacing = MaterialTheme.spacing

    // Without forceRefresh the repository answers from its cache, which a verified payment clears.
    LaunchedEffect(Unit) { viewModel.onEvent(ProfileEvent.FetchSubscription(forceRefresh = false)) }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_subscription_details), onBackClick = onBackClick) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            val subscription = state.subscription
            // Order matters: with no subscription, loading is checked before the error, so a retry
            // in flight shows the loader; once a subscription is held, a later reload or failure
            // leaves the details visible.
            when {
                subscription == null && state.isSubscriptionLoading -> LoadingComponent()

                subscription == null && state.subErrorMessage != null -> ErrorState(
                    message = state.subErrorMessage.orEmpty(),
                    onRetry = { viewModel.onEvent(ProfileEvent.FetchSubscription(forceRefresh = true)) }
                )

                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(spacing.medium)
                ) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(MaterialTheme.radius.medium)
                    ) {
                        Column(modifier = Modifier.padding(spacing.medium)) {
                            // Reached when nothing is loading, there is no error and there is
                            // still no subscription; the card then says there is none, and the
                            // upgrade button still shows below it.
                            if (subscription == null) {
                                Text(stringResource(R.string.profile_subscription_none))
                            } else {
                                // planType is shown when present, and type is the fallback when it
                                // is null.
                                DetailRow(stringResource(R.string.profile_subscription_plan), subscription.planType ?: subscription.type)
                                DetailRow(stringResource(R.string.profile_subscription_status), subscription.status.name)
                                // Amount and currency are joined with one space, so an amount of
                                // 9.99 with currency USD shows "9.99 USD"; the amount is printed
                                // through the string template, with no locale formatting.
                                DetailRow(
                                    stringResource(R.string.profile_subscription_amount),
                                    "${subscription.amount} ${subscription.currency}"
                                )
                                subscription.startDate?.let {
                                    // Only the text before the first "T" is kept, so a value
                                    // shaped like "YYYY-MM-DDThh:mm" shows as "YYYY-MM-DD", and a
                                    // value with no "T" is shown whole. Each date row is left out
                                    // when its value is null.
                                    DetailRow(stringResource(R.string.profile_subscription_start), it.substringBefore("T"))
                                }
                                subscription.endDate?.let {
                                    DetailRow(stringResource(R.string.profile_subscription_end), it.substringBefore("T"))
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(spacing.large))

                    AppButton(
                        text = stringResource(R.string.profile_subscription_upgrade),
                        onClick = onUpgradeClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * The label takes all remaining width through its weight, which pushes the bold value to the end
 * of the row.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = MaterialTheme.spacing.extraSmall)) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f)
        )
        Text(text = value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}
