/*
 * Shows the signed-in user's profile and subscription from the view model's state and sends each
 * link to a navigation callback supplied by the caller. The body picks a loader, an error with
 * retry, or the content, but the first two apply only while no user is held, so a later reload or
 * failed refresh keeps the old content on screen. The logout button does not navigate directly: it
 * sends a Logout event, and the screen leaves only when the view model answers with NavigateToAuth
 * on its actions flow.
 */
package store.baniyas.features.profile.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.profile.state.ProfileAction
import store.baniyas.features.profile.state.ProfileEvent
import store.baniyas.features.profile.viewmodel.ProfileViewModel

/**
 * The signed-in user and subscription, with links to edit, settings, subscription details and
 * payment history, and the logout button.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    onLogout: () -> Unit,
    onEditProfile: () -> Unit,
    onSubscriptionDetails: () -> Unit,
    onSettings: () -> Unit,
    onPaymentHistory: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read again on every new state, so the user card, the subscription line and the loading or
    // error branch all follow the view model.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val spacing = MaterialTheme.spacing

    // Keyed on Unit, so one collector starts on entry and is cancelled when the screen leaves
    // composition; toasts use the context captured when it started.
    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is ProfileAction.NavigateToAuth -> onLogout()
                is ProfileAction.ShowToast -> Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                // NavigateBack belongs to the edit screen, which handles it itself.
                is ProfileAction.NavigateBack -> Unit
            }
        }
    }

    Scaffold(
        topBar = { AppTopBar(title = stringResource(R.string.profile_title), onBackClick = onBack) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            val user = state.user
            // The branches are tried in order: with no user, loading wins over an error, so a
            // retry in flight shows the loader; once any user is held, the content branch is taken
            // whatever isLoading or errorMessage say.
            when {
                user == null && state.isLoading -> LoadingComponent()

                // Retry sends FetchProfile with forceRefresh set to true; what that bypasses is
                // decided by the view model.
                user == null && state.errorMessage != null -> ErrorState(
                    message = state.errorMessage.orEmpty(),
                    onRetry = { viewModel.onEvent(ProfileEvent.FetchProfile(forceRefresh = true)) }
                )

                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(spacing.medium)
                ) {
                    // The else branch is also reached with no user, no loading and no error, for
                    // example before the first fetch starts; the card is then skipped and only the
                    // links and the logout button show.
                    if (user != null) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(MaterialTheme.radius.medium)
                        ) {
                            Column(modifier = Modifier.padding(spacing.medium)) {
                                Text(
                                    text = user.name,
                                    style = MaterialTheme.typography.titleLarge,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(Modifier.height(spacing.small))
                                // The label and the value are joined here as "Label: value", with
                                // the label from resources and the separator fixed.
                                Text(
                                    text = "${stringResource(R.string.profile_field_email)}: ${user.email}",
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                Text(
                                    text = "${stringResource(R.string.profile_field_phone)}: ${user.phone}",
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(spacing.large))
                    SectionTitle(stringResource(R.string.profile_section_account))
                    ProfileLink(stringResource(R.string.profile_edit), onClick = onEditProfile)
                    ProfileLink(stringResource(R.string.profile_settings), onClick = onSettings)

                    Spacer(Modifier.height(spacing.medium))
                    SectionTitle(stringResource(R.string.profile_section_services))
                    val subscription = state.subscription
                    ProfileLink(
                        title = stringResource(R.string.profile_subscription_title),
                        description = if (subscription != null) {
                            // listOfNotNull drops a null planType; for example, plan "Basic" with
                            // a status named ACTIVE gives "Basic · ACTIVE", and a null plan gives
                            // just "ACTIVE". The status is shown by its name, not by a string
                            // resource.
                            listOfNotNull(subscription.planType, subscription.status.name).joinToString(" · ")
                        } else {
                            stringResource(R.string.profile_subscription_desc)
                        },
                        onClick = onSubscriptionDetails
                    )
                    ProfileLink(stringResource(R.string.profile_payment_history), onClick = onPaymentHistory)

                    Spacer(Modifier.height(spacing.large))
                    AppButton(
                        text = stringResource(R.string.profile_logout),
                        onClick = { viewModel.onEvent(ProfileEvent.Logout) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * A section heading in the primary colour, with small vertical padding to set it apart from the
 * rows around it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(vertical = MaterialTheme.spacing.small)
    )
}

/**
 * A clickable row with a trailing arrow. With no description, null is passed instead of an empty
 * slot, so ListItem lays the row out as single-line.
 */
@Composable
private fun ProfileLink(title: String, onClick: () -> Unit, description: String? = null) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = if (description != null) {
            { Text(description) }
        } else null,
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
